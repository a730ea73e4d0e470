/*
 * Drives a picker for colleagues, departments, teams, team members, sessions or phone contacts,
 * configured entirely by the SelectorOptions passed in the fragment arguments. onActivityCreated
 * picks a DataProvider and view holders from options.contactType and wires a SelectorAdapter
 * subclass whose hooks add function rows and manage the empty view and scroll restoring. Taps
 * either drill into a department, which moves the NavigationFragment and the provider id and then
 * reloads, or select items. Single selection submits or finishes at once, while multi selection is
 * mirrored into BottomSelectFragment, which owns the chosen list and the confirm flow. The
 * navigating flag, scrollPositions and pendingItem carry state between a click and the later load
 * or remote event that completes it.
 */
package im.yixin.b.qiye.module.selector.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.permision.PermisionActivity;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.b.qiye.common.contacts.ContactCache;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.me.PrivacyFlags;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.NavigationFragment;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.NullContactViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.SeperateViewHolder;
import im.yixin.qiye.module.selector.SelectAllItem;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorGroupStrategy;
import im.yixin.qiye.module.selector.SelectorRequestHelper;
import im.yixin.qiye.module.selector.Checkable;
import im.yixin.qiye.module.selector.DismissClickListener;
import im.yixin.qiye.module.selector.ReadContactsClickListener;
import im.yixin.b.qiye.module.selector.adapter.SelectorAdapter;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.selector.holder.ContactDepartmentHolder;
import im.yixin.b.qiye.module.selector.holder.ContactEmailHolder;
import im.yixin.b.qiye.module.selector.holder.DepartmentHolder;
import im.yixin.b.qiye.module.selector.holder.ContactHiddenHolder;
import im.yixin.b.qiye.module.selector.holder.ContactEmailHolder2;
import im.yixin.b.qiye.module.selector.holder.PhoneContactHolder;
import im.yixin.b.qiye.module.selector.holder.DepartNumberHolder;
import im.yixin.b.qiye.module.selector.holder.SessionHolder;
import im.yixin.b.qiye.module.selector.holder.TeamHolder;
import im.yixin.b.qiye.module.selector.holder.TeamMemberHolder;
import im.yixin.b.qiye.module.selector.holder.SelectAllViewHolder;
import im.yixin.b.qiye.module.selector.holder.PhoneStatusViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 限定选择联系人Fragment
 * 支持多选、多选确认
 * 与BottomSelectFragment结合使用
 */
public class ContactSelectFragment extends TFragment implements SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, NavigationFragment.OnItemClickListener, NavigationFragment.OnPopScrollPositionListener, SelectorAdapter.DepartmentClickListener, Checkable, BottomSelectFragment.Callback2 {

    // 配置
    public ContactsCustomization customization;
    /**
     * Read from the arguments in onActivityCreated and then edited in place: an empty exceedHint
     * or minCountTip is replaced by a generated default.
     */
    public SelectorOptions options;

    // 组件
    ListView listView;              // 联系人列表
    /**
     * An anonymous SelectorAdapter subclass built in onActivityCreated; every click, select-all
     * and remote handler below goes through it, so they all assume onActivityCreated has already
     * run.
     */
    SelectorAdapter adapter;        // 联系人列表Adapter
    /**
     * Owns the chosen contacts; the maxCount check, the phone-contact pruning and the final result
     * all read its list.
     */
    public BottomSelectFragment bottomSelectFragment;        // 底部已选择联系人布局Fragment
    /**
     * Last text seen by onQueryTextChange; handleMultiSelect checks it to decide whether to clear
     * the search after a tap.
     */
    private String searchText;

    /**
     * Watermark target; it is painted once after the first layout and again on some remote events.
     */
    View listBackground;            // 列表背景
    private View emptyLayout;
    TextView emptyView;

    /**
     * Container view into which the NavigationFragment is placed; onPostLoad hides it while a
     * query is typed.
     */
    View navigationView;            // 导航布局
    /**
     * Created only when showNavigation is true, so it stays null for the other contact types.
     */
    public NavigationFragment navigationFragment;    // 导航条Fragment

    /**
     * Its id selects which department or team is listed; navigation changes it with setId before
     * each reload.
     */
    private DataProvider dataProvider;

    /**
     * Assigned in onCreateOptionsMenu, so it can still be null when the adapter first loads; the
     * null checks below cover that.
     */
    SearchView searchView; // 搜索框

    // 状态
    boolean showNavigation = false;     // 是否显示导航条
    /**
     * True only for the two often-select types; it makes onNonDataItems prepend the selector
     * function rows.
     */
    boolean includeFuncItems = false;   // 是否包含功能项
    /**
     * Set just before a navigation reload and cleared in onPostLoad once the list has been rebound
     * and its scroll restored.
     */
    boolean navigating = false;         // 是否处于导航状态
    /**
     * A team item parked while its members are still being fetched; onReceiveRemote replays it.
     */
    private BaseContactItem pendingItem;// 待处理Item

    /**
     * Set once onNonDataItems adds the select-all row and never cleared here; the empty check then
     * treats a list with one row as empty.
     */
    boolean selectAllAdded = false;     // 全选Item已添加标签

    /**
     * Transaction returned by the first watermark call; a user-info response repaints the
     * watermark only when it matches this one.
     */
    HttpTrans httpTrans;                    // 网络事务

    /**
     * Inflates the selector layout without attaching it; all view lookups happen later, in
     * onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_selector, container, false);
    }

    /**
     * Does the whole setup, in this order: options, data provider, adapter and holders, list and
     * empty views, navigation, bottom bar, letter index, and finally the first load when there is
     * no navigation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs and searchView stays null.
        setHasOptionsMenu(true);

        // Precondition: the arguments must hold a SelectorOptions under EXTRA_DATA, or the
        // dereference below throws.
        options = (SelectorOptions) getArguments().getSerializable("EXTRA_DATA");
        if (TextUtils.isEmpty(options.exceedHint)) {
            // Default limit hint, e.g. with maxCount 20 it is the select_max text, then "20", then
            // the person text.
            options.exceedHint = getString(R.string.select_max) + options.maxCount + getString(R.string.person);
        }
        // The default hint is built the same way from minCount.
        if (TextUtils.isEmpty(options.minCountTip)) {
            options.minCountTip = getString(R.string.select_min) + options.minCount + getString(R.string.person);
        }

        // 初始化数据源
        switch (options.contactType) {
            // Phone contacts have no root id; the provider is built from the type alone.
            case ItemTypes.PHONE_CONTACT:
                dataProvider = new DataProvider(new int[]{options.contactType});
                break;
            // Often-select types list departments next to contacts from the empty root id and also
            // get the function rows.
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT:
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER:
                includeFuncItems = true;
                dataProvider = new DataProvider("",
                        new int[]{ItemTypes.DEPARTMENT, options.contactType});
                break;
            case ItemTypes.CONTACT:
            case 65536:
            case ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER:
                // These contact types browse the department tree from the empty root, so they need
                // the navigation bar.
                showNavigation = true;
                dataProvider = new DataProvider("",
                        new int[]{ItemTypes.DEPARTMENT, options.contactType});
                break;
            case ItemTypes.DEPARTMENT:
                showNavigation = true;
                // Department picking starts at the first child of "0"; if "0" has no children the
                // root id falls back to "".
                List<Department> childDepartments = DepartmentDataCache.getInstance().getChildDepartments("0");
                String rootId = (childDepartments != null && childDepartments.size() > 0) ? childDepartments.get(0).getDeptId() : "";
                dataProvider = new DataProvider(rootId, new int[]{options.contactType});
                // Tells the provider to fetch departments when confirmRequired is set.
                dataProvider.setGetDepartment(options.confirmRequired);
                break;
            case ItemTypes.TEAM_MEMBER:
            case 196608:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_NORMAL:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_PHONE:
                // All team-member types are listed under options.teamId.
                dataProvider = new DataProvider(options.teamId, new int[]{options.contactType});
                break;
            // Remaining types, such as teams and sessions, are built from the type alone.
            default:
                dataProvider = new DataProvider(new int[]{options.contactType});
        }

        // Grouping follows searchEnabled; showSearchBar is passed through to the adapter as well.
        adapter = new SelectorAdapter(getActivity(), new SelectorGroupStrategy(options.searchEnabled), dataProvider, options.showSearchBar) {

            @Override
            protected List<BaseContactItem> onNonDataItems() {
                // A non-empty query suppresses every function and select-all row, so search
                // results contain data items only.
                boolean isQuerying = searchView != null && !TextUtils.isEmpty(searchView.getQuery());
                if (isQuerying) {
                    // 如果正在搜索，则去掉功能项
                    return new ArrayList<>(0);
                }

                List<BaseContactItem> items = new ArrayList<>();

                if (includeFuncItems)
                    items.addAll(FuncItem.provideSelectorContactsFunc());
                if (customization != null)
                    items.addAll(customization.onGetFuncItems());
                // The select-all row appears only with showHeader and showSearchBar, and only for
                // department, colleague and colleague-phone types.
                if (options.showHeader && options.showSearchBar &&
                        (options.contactType == ItemTypes.DEPARTMENT ||
                        options.contactType == ItemTypes.CONTACT ||
                        options.contactType == ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER)) {
                    selectAllAdded = true;
                    items.add(new SelectAllItem(ContactSelectFragment.this));
                }
                return items;
            }

            @Override
            protected void onPostLoad(boolean isQuery, String text, boolean canLoadMore, int size) {
                // The navigation bar is shown for the plain list and hidden during a search.
                navigationView.setVisibility(TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);

                // 导航或搜索后重新设置Adapter，并恢复导航前的滚动位置
                if (navigating || !TextUtils.isEmpty(text)) {
                    // Rebinding the adapter puts the list back at its top; the saved pair for the
                    // current navigation index is then applied and removed, so each saved position
                    // is used once. If the index is past the list end, the list stays at the top.
                    listView.setAdapter(adapter);
                    if (navigating && showNavigation && TextUtils.isEmpty(text) && scrollPositions.size() > 0 && navigationFragment.getCurrentIndex() < scrollPositions.size()) {
                        Pair<Integer, Integer> position = scrollPositions.get(navigationFragment.getCurrentIndex());
                        scrollPositions.remove(position);
                        listView.setSelectionFromTop(position.first, position.second);
                    }
                    // Cleared here, so only the first load after a navigation step restores the
                    // scroll position.
                    navigating = false;
                }

                // 设置空白页显示
                if (!PrivacyFlags.isFlagEightUnset() && TextUtils.isEmpty(text) && showNavigation) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(text)) {
                        // Without a query the select-all row does not count: with selectAllAdded
                        // true, a size of 1 means no real items and shows the empty hint, while a
                        // size of 0 is expected otherwise.
                        emptyView.setVisibility(size == (selectAllAdded ? 1 : 0) ? View.VISIBLE : View.GONE);
                    } else {
                        emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        // A search with no hits shows the generic search-empty text instead of
                        // options.emptyHint.
                        emptyView.setText(R.string.search_empty_def);
                    } else {
                        emptyView.setText(options.emptyHint);
                    }
                }
            }
        };

        // Letter labels are registered for every contact type; the rows that follow depend on the
        // type.
        adapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class); // ABCDEF
        switch (options.contactType) {
            case ItemTypes.CONTACT:
                // Mode 109 renders colleagues with the email holder; any other mode shows their
                // department.
                if (options.mode == 109) {
                    adapter.addViewHolder(ItemTypes.CONTACT, ContactEmailHolder.class);
                } else {
                    adapter.addViewHolder(ItemTypes.CONTACT, ContactDepartmentHolder.class);
                }
                adapter.addViewHolder(ItemTypes.DEPARTMENT, DepartmentHolder.class);
                adapter.addViewHolder(ItemTypes.SEPERATE, SeperateViewHolder.class);
                adapter.addViewHolder(ItemTypes.CONTACTS.CONTACT_NULL, NullContactViewHolder.class);
                break;
            case ItemTypes.TEAM: // 群
                adapter.addViewHolder(ItemTypes.TEAM, TeamHolder.class);
                break;
            case ItemTypes.TEAM_MEMBER: // 群成员
                adapter.addViewHolder(ItemTypes.TEAM_MEMBER, TeamMemberHolder.class);
                break;
            case ItemTypes.RECENT_CONTACT: // 会话列表
                adapter.addViewHolder(ItemTypes.RECENT_CONTACT, SessionHolder.class);
                break;
            // Phone-number types reuse the CONTACT and TEAM_MEMBER types with phone-oriented
            // holders, so one list can mix phone contacts, colleagues and departments.
            case ItemTypes.PHONE_CONTACT:
            case ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_PHONE:
                adapter.addViewHolder(ItemTypes.PHONE_CONTACT, PhoneContactHolder.class);
                adapter.addViewHolder(ItemTypes.DEPARTMENT, DepartmentHolder.class);
                adapter.addViewHolder(ItemTypes.CONTACT, PhoneStatusViewHolder.class);
                adapter.addViewHolder(ItemTypes.TEAM_MEMBER, PhoneContactHolder.class);
                adapter.addViewHolder(ItemTypes.SEPERATE, SeperateViewHolder.class);
                adapter.addViewHolder(ItemTypes.CONTACTS.CONTACT_NULL, NullContactViewHolder.class);
                break;
            case ItemTypes.DEPARTMENT:
                adapter.addViewHolder(ItemTypes.DEPARTMENT, DepartmentHolder.class);
                adapter.addViewHolder(ItemTypes.SEPERATE, SeperateViewHolder.class);
                break;
            // In mode 109, often-selected colleagues use the second email holder; otherwise they
            // use the hidden holder.
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT:
                if (options.mode == 109) {
                    adapter.addViewHolder(ItemTypes.CONTACT, ContactEmailHolder2.class);
                } else {
                    adapter.addViewHolder(ItemTypes.CONTACT, ContactHiddenHolder.class);
                }
                break;
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER:
                adapter.addViewHolder(ItemTypes.CONTACT, DepartNumberHolder.class);
                break;
        }
        // The select-all holder is registered only when a header was asked for, matching the row
        // onNonDataItems may add.
        if (options.showHeader) {
            adapter.addViewHolder(ItemTypes.SELECTOR_ALL, SelectAllViewHolder.class);
        }
        // customization is a public field set from outside; when it is null the default function
        // row holder is used.
        adapter.addViewHolder(ItemTypes.FUNC, customization == null ? FuncItem.FuncViewHolder.class : customization.onGetFuncViewHolderClass());
        // The three filters decide what is listed, what shows as selected but disabled, and what
        // shows as unselected but disabled.
        adapter.setFilter(options.itemFilter);
        adapter.setSelectedDisableFilter(options.secondaryFilter);
        adapter.setNotSelectedDisableFilter(options.tertiaryFilter);
        adapter.departmentClickListener = this;
        adapter.showFooter = options.showFooter;
        adapter.confirmRequired = options.confirmRequired;

        this.listBackground = findView(R.id.listview_bg);
        // The listener removes itself before painting, so the watermark is applied once, after the
        // background has its real size.
        listBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                httpTrans = WatermarkHelper.applyWatermark(listBackground, true, false);
            }
        });
        this.listView = (ListView) findView(R.id.contact_list_view);
        this.listView.setAdapter(adapter);
        // Any change in scroll state hides the keyboard; per-frame scroll events are ignored.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        this.listView.setOnItemClickListener(this);
        this.emptyLayout = findView(R.id.empty_layout);
        this.emptyView = (TextView) findView(R.id.empty_view);
        this.emptyView.setText(options.emptyHint);

        this.navigationView = findView(R.id.navigation);
        // With confirmRequired the preselected ids are treated as department ids, otherwise as
        // colleague ids.
        if (options.preselectedIds != null) {
            if (options.confirmRequired) {
                adapter.setSelectedDepartmentIds(options.preselectedIds);
            } else {
                adapter.setSelectedContactIds(options.preselectedIds);
            }
            adapter.notifyDataSetChanged();
        }

        // 初始化导航
        if (showNavigation) {
            // Navigation is rooted at "0" and hosted in the navigation container through the
            // activity; clicks and pops come back to this fragment.
            navigationFragment = NavigationFragment.newNavigationFragment("0");
            navigationFragment.setContainerId(R.id.navigation);
            navigationFragment.setOnItemClickListener(this);
            navigationFragment.setOnPopScrollPositionListener(this);
            ((TActionBarActivity) getActivity()).addFragment(navigationFragment);
        }

        // 初始化底部选择布局
        bottomSelectFragment = BottomSelectFragment.newInstance(options, this);
        ((TActionBarActivity) getActivity()).addFragment(bottomSelectFragment);

        TextView tvLetter = (TextView) findLocalView(R.id.tv_hit_letter);
        LetterIndexView livLetter = (LetterIndexView) findLocalView(R.id.liv_index);
        // The index view takes its letters from a resource array before the adapter binds it to
        // the list.
        livLetter.letters = getResources().getStringArray(R.array.letter_list);
        ImageView ivLetter = (ImageView) findLocalView(R.id.img_hit_letter);
        // The fast letter index is shown for searchable lists and the two often-select types;
        // otherwise it is hidden.
        if (options.searchEnabled || options.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT
                || options.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER) {
            adapter.createLivIndex(listView, livLetter, tvLetter, ivLetter).show();
        } else {
            livLetter.setVisibility(View.GONE);
        }

        // With navigation the list is not loaded here; loads then come from navigation clicks or
        // from the remote events handled in onReceiveRemote.
        if (!showNavigation)
            loadAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the action-bar search view, restyles its inner text field, plate and icons, and
        // routes query changes to this fragment.
        inflater.inflate(R.menu.contacts_search_menu, menu);
        // 初始化搜索框
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // The inner text field is looked up by its support-library id and cast to
        // SearchAutoComplete so its size and hint can be set.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);//通过id得到控件

        searchView.setPadding(0, 0, ScreenUtil.dpToPx(12.0F), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//设置字号
        textView.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));
        textView.setHint(getHint()); // 设置提示

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_gray);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.title_search_gray);
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Maps the contact type to a search hint; types not listed, such as plain department picking,
     * get an empty hint.
     */
    private String getHint() {
        switch (options.contactType) {
            case ItemTypes.CONTACT:
            case 65536:
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT:
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER:
            case ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER:
                return getString(R.string.search_contact);
            case ItemTypes.PHONE_CONTACT:
                return getString(R.string.search_phone_contact);
            case ItemTypes.TEAM:
                return getString(R.string.search_team);
            case ItemTypes.TEAM_MEMBER:
            case 196608:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_NORMAL:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_PHONE:
                return getString(R.string.search_team_member);
            case ItemTypes.RECENT_CONTACT:
                return getString(R.string.search_recente_contact);
        }
        return "";
    }

    @Override
    public void onResume() {
        // Often-select lists rebuild the contact tree and reload each time the fragment resumes;
        // the adapter check covers a resume before setup.
        if (options != null && (options.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT
                || options.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER)) {
            ContactTreeCache.getInstance().refreshTree();
            if (adapter != null) {
                adapter.load(true);
            }
        }
        super.onResume();
    }

    /**
     * Reacts to app-wide remote events by repainting the watermark, reloading, pruning the
     * selection or replaying a parked team item.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2009: // 用户信息请求返回
                // Only the response to this fragment's own watermark request repaints it;
                // responses to other requests are ignored.
                GetUserInfoTrans trans = (GetUserInfoTrans) remote.getObject();
                if (trans.same(httpTrans)) {
                    WatermarkHelper.applyWatermark(listBackground, false, false);
                }
                break;
            case 2119:
            // These two events reload only navigation lists.
            case 2120:
                if (showNavigation) {
                    loadAdapter();
                }
                break;
            case 3038:
            case 3039:
                WatermarkHelper.applyWatermark(listBackground, false, false);
                break;
            // Reloads the list and then rebuilds the selection without phone contacts whose number
            // is no longer cached.
            case 3031:
                loadAdapter();
                // 去掉已不在通讯录中的手机联系人
                List<IContact> selectedContacts = bottomSelectFragment.getSelectedContacts();
                if (selectedContacts.size() > 0) {
                    List<TelContact> contacts = ContactCache.getInstance().getContacts();
                    // A selected phone contact survives only if some cached contact's phone equals
                    // its id. The scan breaks on the first match and removes the entry on reaching
                    // the last cached contact without one, or at once when the cache is empty. The
                    // i-- keeps the element that shifts into slot i from being skipped.
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (selectedContacts.get(i) instanceof PhoneContact) {
                            if (contacts.isEmpty()) {
                                selectedContacts.remove(i);
                                i--;
                                continue;
                            }
                            for (int j = 0; j < contacts.size(); j++) {
                                if (TextUtils.equals(selectedContacts.get(i).getContactId(), contacts.get(j).getPhone())) {
                                    break;
                                }
                                if (j == (contacts.size() - 1)) {
                                    selectedContacts.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
                // Runs even when nothing was selected; setSelectedContacts clears the bottom bar
                // and adapter and re-adds the pruned list.
                setSelectedContacts(selectedContacts);
                break;
            case 10005:
                // The field is cleared before the replay, so handleContactSelection can park the
                // item again if members are still missing.
                if (pendingItem != null) {
                    BaseContactItem parked = pendingItem;
                    pendingItem = null;
                    handleContactSelection(parked);
                } else {
                    loadAdapter();
                }
                break;
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        searchText = s;
        if (TextUtils.isEmpty(s)) {
            adapter.load(true);
        } else {
            adapter.query(s);
        }
        return true;
    }

    /**
     * Returning false leaves submit handling to SearchView, because results already follow each
     * text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    // 关闭搜索框
    public final boolean closeSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    /**
     * Looks up a view in this fragment's own root; it needs onCreateView to have returned a view.
     */
    private View findLocalView(int id) {
        return getView().findViewById(id);
    }

    // ********************* 业务逻辑 ***********************

    private void loadAdapter() {
        adapter.load(true);
    }

    /**
     * 初始化列表项
     */
    @Override
    public final List<IContact> getInitialContacts() {
        if (options.contactType == ItemTypes.PHONE_CONTACT || options.contactType == ItemTypes.CONTACT
                || options.contactType == ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER) {
            List<IContact> contacts = (List<IContact>) options.extra;
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            setSelectedContacts(contacts);
            return new ArrayList<>(0);
        } else {
            List<IContact> contacts = new ArrayList<>();
            List<ContactItem> selectedItems = adapter.getSelectedItems();
            for (ContactItem item : selectedItems) {
                contacts.add(item.getContact());
            }
            return contacts;
        }
    }

    @Override
    public final void onContactRemoved(String contactId) {
        adapter.selectedContactIds.remove(contactId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions include list headers; subtracting them gives the adapter index used
        // below.
        position -= listView.getHeaderViewsCount();

        BaseContactItem item = (BaseContactItem) adapter.getItem(position);
        if (item == null)
            return;

        // checkSelfPermission yields only granted or denied, so on Android M and above with the
        // permission missing, the dialog appears only when the system says a rationale should be
        // shown. Older versions, a granted permission or no rationale go straight to
        // PermisionActivity.
        if (item.getItemType() == ItemTypes.FUNC && item == FuncItem.FUNC_PHONE_CONTACT) {
            FragmentActivity activity = getActivity();
            boolean showRationale = false;
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED ||
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                        showRationale = true;
                    }
                }
            }
            if (!showRationale) {
                PermisionActivity.start(getActivity(), Manifest.permission.READ_CONTACTS);
                return;
            }
            // 提示用户开启读取通讯录权限
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.request_read_contact_dialog);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            View noOpen = dialog.findViewById(R.id.btn_no_open);
            noOpen.setOnClickListener(new DismissClickListener(dialog));
            final View openButton = dialog.findViewById(R.id.btn_open);
            openButton.setOnClickListener(new ReadContactsClickListener(activity, dialog));
            dialog.show();
            return;
        }
        // The colleagues function row opens a nested selector with copied limits, filters and
        // flags, and with the current selection as extra, so that getInitialContacts there
        // preselects it; 7 is passed as the request code.
        if (item.getItemType() == ItemTypes.FUNC && item == FuncItem.FUNC_CONTACTS) {
            Context context = getContext();
            List<IContact> selectedContacts = bottomSelectFragment.getSelectedContacts();
            SelectorOptions contactsOptions = new SelectorOptions();
            contactsOptions.title = "选择同事";
            contactsOptions.searchEnabled = false;
            contactsOptions.teamId = options.teamId;
            contactsOptions.showSearchBar = options.showSearchBar;
            contactsOptions.emptyHint = "该部门无人员";
            contactsOptions.maxCount = options.maxCount;
            contactsOptions.minCount = options.minCount;
            contactsOptions.exceedHint = options.exceedHint;
            contactsOptions.resultHandler = options.resultHandler;
            contactsOptions.itemFilter = options.itemFilter;
            contactsOptions.secondaryFilter = options.secondaryFilter;
            contactsOptions.tertiaryFilter = options.tertiaryFilter;
            contactsOptions.mode = options.mode;
            contactsOptions.showHeader = options.showHeader;
            contactsOptions.showFooter = options.showFooter;
            contactsOptions.confirmRequired = options.confirmRequired;
            // Often-select types map to their browsing equivalents; any other type keeps the
            // contact type a new SelectorOptions has by default.
            switch (options.contactType) {
                case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT:
                    contactsOptions.contactType = ItemTypes.CONTACT;
                    break;
                case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER:
                    contactsOptions.contactType = ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER;
                    break;
            }
            contactsOptions.extra = selectedContacts;
            ContactSelectActivity.start(context, contactsOptions, 7);
            return;
        }
        if (item.getItemType() == ItemTypes.FUNC && customization != null) {
            customization.onFuncItemClick(getActivity(), item);
        } else if (item.getItemType() == ItemTypes.DEPARTMENT &&
                !options.confirmRequired && (!options.showSearchBar || !options.showFooter)) {
            // 如果点击项为部门，则开始导航
            navigating = true;
            // The position is saved before addItem, so it is stored at the depth being left.
            saveScrollPosition();
            // Assumes every department row is a ContactItem wrapping a DepartmentContact.
            Department department = ((DepartmentContact) ((ContactItem) item).getContact()).getDepartment();
            navigationFragment.addItem(department.getDeptId(), department.getName());
            dataProvider.setId(department.getDeptId());
            loadAdapter();
        } else {
            // 点击选择
            if (options.showSearchBar) {
                handleMultiSelect(position, item);
            } else {
                handleContactSelection(item);
            }
            adapter.notifyDataSetChanged();
            // After any selection both views are refreshed so the checks and the bottom bar agree.
            bottomSelectFragment.refreshState();
        }
    }

    /**
     * Pairs of first visible position and that row's top offset, indexed by navigation depth;
     * onPostLoad reads them back and onPopScrollPosition trims them.
     */
    List<Pair<Integer, Integer>> scrollPositions = new ArrayList<>();

    /**
     * Needs at least one visible row, since it reads the first child's top.
     */
    private void saveScrollPosition() {
        View view = listView.getChildAt(0);
        Pair<Integer, Integer> position = Pair.create(listView.getFirstVisiblePosition(), view.getTop());
        try {
            // Overwrites the entry at the current depth; if the depth is past the end, the pair is
            // appended. For example, with one entry and index 1, set throws and the pair becomes
            // entry 1.
            scrollPositions.set(navigationFragment.getCurrentIndex(), position);
        } catch (IndexOutOfBoundsException e) {
            scrollPositions.add(position);
        }
    }

    private void handleContactSelection(BaseContactItem item) {
        // Non-contact rows, such as labels or function rows, are ignored.
        if (!(item instanceof ContactItem)) {
            return;
        }

        IContact contact = ((ContactItem) item).getContact();
        // For multi-select team picking, the member list must be complete first. With memberCount
        // 50 and 30 cached members, a fetch starts, the item is parked, a progress dialog shows
        // and the method returns until onReceiveRemote replays it.
        if (options.contactType == ItemTypes.TEAM && options.multiSelect) {
            Team team = TeamCache.getInstance().getTeam(contact.getContactId());
            List<TeamMember> members = TeamCache.getInstance().getMembers(team.getId());
            if (team.getMemberCount() > members.size()) {
                TeamCache.getInstance().fetchMembers(team.getId(), null);
                pendingItem = item;
                ProgressDialogs.show(getContext(), "", true);
                return;
            }
            ProgressDialogs.dismiss();
        }

        List<IContact> contacts = new ArrayList<>(1);
        contacts.add(contact);
        // When submitSelection takes the single contact, nothing else happens here.
        if (SelectorRequestHelper.submitSelection(getActivity(), options, contacts)) {
            return;
        }

        // 其他，单选返回
        ArrayList<String> selectedAccountIds = new ArrayList<>(1);
        ArrayList<String> selectedNames = new ArrayList<>(1);
        ArrayList<Integer> selectedTypes = new ArrayList<>(1);
        selectedAccountIds.add(contact.getContactId());
        selectedNames.add(contact.getDisplayName());
        selectedTypes.add(contact.getContactType());
        bottomSelectFragment.finishWithResult(selectedAccountIds, selectedNames, selectedTypes, contacts);
    }

    private void handleMultiSelect(int position, BaseContactItem item) {
        // Disabled rows, as decided by the adapter's filters, cannot be toggled.
        if (!adapter.isEnabled(position)) {
            return;
        }

        IContact contact = null;
        if (item instanceof ContactItem) {
            contact = ((ContactItem) item).getContact();
        }
        // A selected row is deselected and its contact removed from the bottom bar; non-contact
        // rows only change in the adapter.
        if (adapter.isItemSelected(position)) {
            adapter.deselectItem(position);
            if (contact != null) {
                bottomSelectFragment.removeContact(contact);
            }
        } else {
            // A department cannot be added while any of its ancestors is already selected; a toast
            // is shown and nothing changes.
            if (item.getItemType() == ItemTypes.DEPARTMENT) {
                List<String> superDepartmentIds = DepartmentDataCache.getInstance().getSuperDepartmentIds(contact.getContactId());
                if (superDepartmentIds != null && bottomSelectFragment != null) {
                    for (IContact selected : bottomSelectFragment.getSelectedDepartments()) {
                        if (superDepartmentIds.contains(selected.getContactId())) {
                            // 上级部门已选择
                            ToastUtil.showToast(null, getString(R.string.parent_depart_already_select));
                            return;
                        }
                    }
                }
            }
            // Selection stops at maxCount. With maxCount 3 and three contacts chosen, the fourth
            // tap only shows options.exceedHint as a toast.
            if (bottomSelectFragment.getContactCount() < options.maxCount) {
                adapter.selectItem(position);
                if (contact != null) {
                    bottomSelectFragment.addContact(contact);
                }
            } else {
                ToastUtil.showToast(getContext(), options.exceedHint);
            }
            // 如果正在搜索，则选择某一项后则返回列表
            if (!TextUtils.isEmpty(searchText) && searchView != null) {
                searchView.setQuery("", true);
                searchView.setIconified(true);
                showKeyboard(false);
            }
        }
    }

    @Override
    public final int getMode() {
        return adapter.getSelectionState();
    }

    @Override
    public final void setChecked(boolean checked) {
        // With confirmRequired, checking all is refused when the current department or any of its
        // ancestors is already selected; the root "0" skips this check.
        if (options.confirmRequired && checked) {
            if (navigationFragment != null && bottomSelectFragment != null) {
                String currentDepId = navigationFragment.getCurrentDepId();
                if (!"0".equals(currentDepId)) {
                    List<String> superDepartmentIds = DepartmentDataCache.getInstance().getSuperDepartmentIds(currentDepId);
                    if (superDepartmentIds == null)
                        superDepartmentIds = new ArrayList<>(1);
                    // The current id is added so the department being viewed also blocks
                    // select-all when it is already chosen.
                    superDepartmentIds.add(currentDepId);
                    for (IContact selected : bottomSelectFragment.getSelectedDepartments()) {
                        if (superDepartmentIds.contains(selected.getContactId())) {
                            // 当前部门或上级部门已选择
                            ToastUtil.showToast(null, getString(R.string.parent_depart_already_select));
                            return;
                        }
                    }
                }
            }
        }
        // The adapter flags change first; the loop then mirrors the same enabled items into the
        // bottom bar.
        adapter.setAllSelected(checked);

        List<IContact> contacts = new ArrayList<>();
        // Only enabled rows count, so filtered and disabled items are never added or removed.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (!adapter.isEnabled(i))
                continue;
            BaseContactItem item = (BaseContactItem) adapter.getItem(i);

            // Without showFooter, department rows take part in the check state but are not sent to
            // the bottom bar.
            if (item.getItemType() == ItemTypes.DEPARTMENT && !options.showFooter) {
                // 未开启showFooter时跳过部门项
                continue;
            }
            if (item instanceof ContactItem) {
                IContact contact = ((ContactItem) item).getContact();
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }

        if (checked) {
            bottomSelectFragment.addContacts(contacts);
        } else {
            bottomSelectFragment.removeContacts(contacts);
        }
        adapter.notifyDataSetChanged();
        bottomSelectFragment.refreshState();
    }

    /**
     * 选择指定的用户
     *
     * @param selectedContacts 需要选中的用户联系方式
     */
    public final void setSelectedContacts(List<IContact> selectedContacts) {
        // Does nothing before onActivityCreated has created the bottom bar.
        if (bottomSelectFragment == null)
            return;

        // Clears both sides first, so the given list replaces the selection rather than adding to
        // it.
        bottomSelectFragment.clearSelection();
        adapter.setAllSelected(false);

        List<String> contactIds = new ArrayList<>();
        List<String> departmentIds = new ArrayList<>();
        // DepartmentContact entries go to the department id set and everything else to the
        // colleague id set, so each kind shows as checked.
        for (IContact contact : selectedContacts) {
            if (contact instanceof DepartmentContact) {
                departmentIds.add(contact.getContactId());
            } else {
                contactIds.add(contact.getContactId());
            }
        }
        adapter.setSelectedContactIds(contactIds);
        adapter.setSelectedDepartmentIds(departmentIds);
        bottomSelectFragment.addContacts(selectedContacts);
        adapter.notifyDataSetChanged();
        bottomSelectFragment.refreshState();
    }

    // 导航栏点击
    @Override
    public void onItemClick(String id, String name) {
        // A breadcrumb click reloads the list at that id; onPostLoad restores the scroll position
        // saved for the resulting depth.
        navigating = true;
        dataProvider.setId(id);
        loadAdapter();
    }

    @Override
    public void onPopScrollPosition(int index, int count) {
        // Keeps positions 0 through index, e.g. index 1 keeps the first two, so deeper saved
        // positions are dropped when the bar pops back.
        scrollPositions = scrollPositions.subList(0, index + 1);
    }

    @Override
    public final void onDepartmentClick(Department department) {
        if (options.confirmRequired) {
            Node node = ContactTreeCache.getInstance().getNode(department.getDeptId());
            if (node != null) {
                if (node.getChildDepNum() == 0) {
                    return;
                }
            } else {
                List<Department> departments = DepartmentDataCache.getInstance().getChildDepartments(department.getDeptId());
                if (departments != null && !departments.isEmpty()) {
                    Iterator<Department> iterator = departments.iterator();
                    while (iterator.hasNext()) {
                        if (!VisiblePermissionHelper.isDepartVisible(iterator.next().getDeptId(), false)) {
                            iterator.remove();
                        }
                    }
                    if (departments.isEmpty()) {
                        return;
                    }
                } else {
                    return;
                }
            }
        }

        // Here the depth is advanced before saveScrollPosition, so the position is stored at the
        // new navigation index.
        navigating = true;
        navigationFragment.addItem(department.getDeptId(), department.getName());
        dataProvider.setId(department.getDeptId());
        saveScrollPosition();
        loadAdapter();
    }
}

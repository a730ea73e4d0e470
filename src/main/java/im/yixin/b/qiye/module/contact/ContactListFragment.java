/*
 * Shows a department's subdepartments and members as a drill-down list, with a navigation fragment
 * for the breadcrumb path and a search box for filtering. Taps on department rows, breadcrumb
 * clicks and query changes all go through the same steps: point the DataProvider at a department
 * id or pass a query, then reload the ContactDataAdapter. The adapter's onPostLoad hook then
 * updates the empty text, background and navigation visibility. listPositions keeps one scroll
 * offset for each breadcrumb index, so returning to a parent department restores where its list
 * was scrolled.
 */
package im.yixin.b.qiye.module.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.contact.activity.ContactListActivity;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.viewholder.ContactListViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.DepaartmentViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.NullContactViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.SeperateViewHolder;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends TabFragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, NavigationFragment.OnItemClickListener, NavigationFragment.OnPopScrollPositionListener {
    private static final String TAG = ContactListFragment.class.getSimpleName();
    private View mNavigationContent;
    private NavigationFragment mNavigationFragment;

    private TextView mEmptyView;
    private ContactDataAdapter mAdapter;
    private ListView mListView;
    /**
     * Department whose children are listed; read from the launching intent and passed to both the
     * navigation fragment and the DataProvider.
     */
    private String currentDepId;
    /**
     * Watermark transaction started once layout is done; a matching result in onReceiveRemote
     * redraws the watermark.
     */
    private HttpTrans mFetchContactHttpTrans;
    private View mListViewBg;
    private DataProvider dataProvider;
    private SearchView searchView;
    /**
     * Set before a department change so that onPostLoad resets the list to the top and may restore
     * a saved offset.
     */
    private boolean isNeedToTop = false;

    /**
     * Pairs of (first visible adapter position, pixel top of that row), indexed by the navigation
     * fragment's current index when they were saved.
     */
    List<Pair<Integer, Integer>> listPositions = new ArrayList<Pair<Integer, Integer>>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        if (ContactsDataCache.getInstance().isInit()) {
            if (ContactTreeCache.getInstance().isInit()) {
                ContactTreeCache.getInstance().cantRefreshTree();
            }
        }
        // initNavigationFragment must run first because it sets currentDepId, which initAdapter
        // hands to the DataProvider; initViews then attaches the finished adapter.
        initNavigationFragment();
        initAdapter();
        initViews();
    }

    private void initNavigationFragment() {
         currentDepId = getActivity().getIntent().getStringExtra(ContactListActivity.EXTRA_DEP_ID);
        mNavigationFragment = NavigationFragment.newNavigationFragment(currentDepId);
        mNavigationFragment.setOnItemClickListener(this);
        mNavigationFragment.setOnPopScrollPositionListener(this);
        mNavigationFragment.setContainerId(R.id.container_navigation);
        ((TActionBarActivity) getActivity()).addFragment(mNavigationFragment);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Several action codes share the same response: a full reload of the current department or
        // a watermark redraw. Codes not listed here are ignored.
        switch (remote.action) {
            case 2118:
            case 2119:
            case 2120: {
                mAdapter.load(true);
            }
            return;
            case 2010:
            case 2073: {
                mAdapter.load(true);
            }
            return;
            // Asks the tree cache to call cantRefreshTree before reloading, but only once the
            // contacts cache is initialised.
            case 3032: {
                if (ContactsDataCache.getInstance().isInit()) {
                    ContactTreeCache.getInstance().cantRefreshTree();
                }
                mAdapter.load(true);
            }
            return;
            case 2009: {
                // Only the watermark fetch this fragment started itself triggers a redraw; results
                // of other GetUserInfoTrans requests are ignored.
                if (((GetUserInfoTrans) remote.getObject()).same(mFetchContactHttpTrans)) {
                    WatermarkHelper.applyWatermark(mListViewBg, false, false);
                }
            }
            return;
            case 3037:
            case 3039: {
                WatermarkHelper.applyWatermark(mListViewBg, false, false);
            }
            return;
        }
    }

    /**
     * Back first collapses an open search, then pops one breadcrumb level; returning false leaves
     * the back press for the caller to handle.
     */
    public boolean onBackKeyDown() {
        if (onCloseSearch()) {
            return true;
        }
        if (mNavigationFragment != null && mNavigationFragment.onBackKeyDown()) {
            return true;
        }
        return false;
    }

    public boolean onCloseSearch() {
        // Applies only when the search view exists and is expanded. It clears the text without
        // submitting, then collapses the view.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    private void initViews() {
        mListViewBg = findView(R.id.listview_bg);
        mListViewBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mFetchContactHttpTrans = WatermarkHelper.applyWatermark(mListViewBg, true, false);
            }
        });
        mListView = (ListView) findView(R.id.contact_list_view);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(false);
                return false;
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mEmptyView = (TextView) findView(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mNavigationContent = findView(R.id.container_navigation);
    }

    private void initAdapter() {
        // Same codes as the department and contact view holders registered below.
        int[] itemTypes = {ItemTypes.DEPARTMENT, ItemTypes.CONTACT};
        dataProvider = new DataProvider(currentDepId, itemTypes);
        mAdapter = new ContactDataAdapter(getActivity(), new ContactListGroup(), dataProvider) {
            @Override
            protected void onPostLoad(boolean empty, String constraint, boolean noresult, int total) {
                super.onPostLoad(empty, constraint, noresult, total);
                if (!isAdded()) {
                    return;
                }
                mListViewBg.setVisibility(TextUtils.isEmpty(constraint) ? View.VISIBLE : View.GONE);
                mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                mEmptyView.setText(TextUtils.isEmpty(constraint) ? getString(R.string.empty_departmet) : getString(R.string.search_favor_failed));
                mNavigationContent.setVisibility(TextUtils.isEmpty(constraint) ? View.VISIBLE : View.GONE);
                // Setting the adapter again jumps the list to the top after a department change. A
                // saved offset is restored only when browsing, not when showing search results.
                if (isNeedToTop) {
                    mListView.setAdapter(mAdapter);
                    isNeedToTop = false;
                    if (TextUtils.isEmpty(constraint)) {
                        if (canScrollToLastPosition()) {
                            scrollToPosition();
                        }
                    }
                }
            }
        };
        mAdapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        mAdapter.addViewHolder(ItemTypes.DEPARTMENT, DepaartmentViewHolder.class);
        mAdapter.addViewHolder(ItemTypes.SEPERATE, SeperateViewHolder.class);
        mAdapter.addViewHolder(ItemTypes.CONTACT, ContactListViewHolder.class);
        mAdapter.addViewHolder(ItemTypes.CONTACTS.CONTACT_NULL, NullContactViewHolder.class);

    }

    private boolean canScrollToLastPosition() {
        // True only when an offset exists for the current breadcrumb index. For example, with two
        // saved entries and index 1 it returns true, and with index 2 it returns false.
        return listPositions.size() > 0 && mNavigationFragment.getCurrentIndex() < listPositions.size();
    }

    /**
     * Restores the offset and removes it from the list, so each saved position is used once.
     */
    private void scrollToPosition() {
        Pair<Integer, Integer> position = listPositions.get(mNavigationFragment.getCurrentIndex());
        listPositions.remove(mNavigationFragment.getCurrentIndex());
        mListView.setSelectionFromTop(position.first, position.second);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_search_menu, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        initSearchViewStyle();
        searchView.setOnQueryTextListener(this);
    }

    private void initSearchViewStyle() {
        SearchView.SearchAutoComplete sac = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setPadding(0,0,ScreenUtil.dpToPx(12.0F),0);
        sac.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sac.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));
        sac.setHint("搜索同事");
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_gray);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.title_search_gray);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query reloads the current department; any other text runs a filtered query on
        // the adapter.
        if (TextUtils.isEmpty(newText)) {
            mAdapter.load(true);
        } else {
            mAdapter.query(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default submit handling.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the cantRefreshTree calls made at creation and on action 3032.
        ContactTreeCache.getInstance().refreshTree();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseContactItem item = ((BaseContactItem) mAdapter.getItem(position));
        // Labels, separators and null placeholders are not clickable, and neither is a position
        // with no item.
        if (item == null || item instanceof LabelItem || item instanceof SeperateItem || item instanceof NullContactItem) {
            return;
        } else {
            ContactItem contactItem = (ContactItem) item;
            if (contactItem.getContact() instanceof DepartmentContact) {//点击的是部门
                isNeedToTop = true;
                // The offset is saved before the breadcrumb entry is added, so it is stored under
                // the index that was current while the parent list was showing.
                saveListScrollPosition();
                mNavigationFragment.addItem(contactItem.getContact().getContactId(), contactItem.getContact().getDisplayName());
                getActivity().setTitle(contactItem.getContact().getDisplayName());
                dataProvider.setId(contactItem.getContact().getContactId());
                mAdapter.load(true);
            } else {//点击的是人员，进入名片界面
                Contact contact = ((ContactsContact) contactItem.getContact()).getContact();
                // Opens the profile card by user id (flag true) when the contact has one, and
                // otherwise by contact id (flag false).
                if (!TextUtils.isEmpty(contact.getUserId())){
                    ProfileCardActivity.start(getActivity(), contact.getUserId(), true);
                }else{
                    ProfileCardActivity.start(getActivity(),contact.getContactId(),false);
                }
            }
        }
    }

    private void saveListScrollPosition() {
        Pair<Integer, Integer> position = getCurrentListPosition();
        try {
            // set throws when the index equals the list size. For example, with an empty list and
            // index 0 the catch appends, so the entry lands at position 0.
            listPositions.set(mNavigationFragment.getCurrentIndex(), position);
        } catch (IndexOutOfBoundsException e) {
            listPositions.add(position);
        }
    }

    private Pair<Integer, Integer> getCurrentListPosition() {
        View v = mListView.getChildAt(0);
        // Stores the top of the first child view as well, so that setSelectionFromTop can restore
        // partial scrolling and not just the row.
        return Pair.create(mListView.getFirstVisiblePosition(), v.getTop());
    }

    @Override
    public void onItemClick(String depId, String displayName) {
        isNeedToTop = true;
        dataProvider.setId(depId);
        getActivity().setTitle(displayName);
        mAdapter.load(true);
    }

    @Override
    public void onPopScrollPosition(int index, int size) {
        // Keeps the saved offsets for indexes 0 to index and drops the deeper ones. For example,
        // popping back to index 1 keeps two entries.
        listPositions = listPositions.subList(0, index + 1);
    }

    /**
     * Registers six named groups with ordinals 0 to 5, then passes 6, the next ordinal, to
     * addABCAndUnknown.
     */
    public static final class ContactListGroup extends ContactGroupStrategy {
        public ContactListGroup() {
            add("GROUP_DEPARTMENT_ME", 0, "");
            add("GROUP_SEPERATE_MY_DEP", 1, "");
            add("GROUP_DEPARTMENT", 2, "");
            add("GROUP_SEPERATE_CON_DEP", 3, "");
            add("GROUP_CONTACTS_TOP", 4, "");
            add("GROUP_CONTACTS", 5, "");
            addABCAndUnknown(6);
        }
    }

}

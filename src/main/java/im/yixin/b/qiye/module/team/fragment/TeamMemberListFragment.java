/*
 * Shows the members of one team in a letter-indexed, searchable list and lets the viewer act on a
 * tapped member through a popup menu whose entries depend on both members' roles.
 * onActivityCreated reads the team id and the viewer's own TeamMember from the activity intent. It
 * wires a ContactDataAdapter fed by TeamMemberDataProvider and grouped by TeamMemberGroupStrategy,
 * then triggers the first load. A tap stores the member in selectedMember and refills the shared
 * menuItems list; onClick then maps the chosen menu position to viewing a profile, opening a chat,
 * changing admin status or removing the member. Remote events either reload the list or continue
 * the add-admin flow that onClick started, and that flow reads the same selectedMember.
 */
package im.yixin.b.qiye.module.team.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.DialogListItemHolder;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexHelper;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.team.contactitem.TeamMemberItems;
import im.yixin.b.qiye.module.team.helper.RemoveMemberCallback;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.qiye.module.team.member.TeamMemberContactHolder;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckAddAdminsTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's click listener, the search box's query listener, and the menu dialog's click
 * listener and ViewTypeProvider, so every user action routes back into this instance's fields.
 */
public class TeamMemberListFragment extends TFragment implements DialogInterface.OnClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, ViewTypeProvider {

    private ListView listView;
    private ContactDataAdapter adapter;
    private LetterIndexHelper letterIndexHelper;
    View emptyView;
    private BaseAdapter menuAdapter;
    private SearchView searchView;
    private ListDialog menuDialog;
    /**
     * Backing list shared with menuAdapter, which is built once. It is cleared and refilled in
     * place on each tap, and the adapter sees the new entries after notifyDataSetChanged. Each
     * Pair holds a label string and null.
     */
    private List<Pair<?, ?>> menuItems = new ArrayList<>();
    private String teamId;
    /**
     * The viewer's own membership, taken from the intent. Its type decides which menu entries are
     * offered and what menu position 2 means in onClick.
     */
    private TeamMember myMember;
    /**
     * The last list built by TeamMemberDataProvider.provide, replaced on every load or query.
     */
    private List<BaseContactItem> items;
    /**
     * Set on every non-label tap and read later by onClick, confirmRemoveMember and the 2020
     * remote result, so all of those depend on a prior tap.
     */
    private TeamMemberContact selectedMember;

    private static boolean isManager(TeamMember teamMember) {
        return teamMember.getType() == TeamMemberType.Manager;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_member_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.listView = (ListView) getView().findViewById(R.id.lv_team_member);
        this.listView.setOnItemClickListener(this);
        // Hide the keyboard once the list is scrolled
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                TeamMemberListFragment.this.showKeyboard(false);
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        this.emptyView = findView(R.id.empty_view);
        setHasOptionsMenu(true);
        // Both extras come from the launching activity. myMember must be present before any member
        // is tapped, because the menu is built from its type.
        this.teamId = getActivity().getIntent().getStringExtra("EXTRA_ID");
        this.myMember = (TeamMember) getActivity().getIntent().getSerializableExtra("EXTRA_DATA");
        TeamMemberDataProvider provider = new TeamMemberDataProvider(this.teamId, ItemTypes.TEAM_MEMBER);
        this.adapter = new ContactDataAdapter(getActivity(), new TeamMemberGroupStrategy(), provider) {
            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all, int count) {
                // Runs after each load or query, so the empty view also appears when a search
                // matches nobody.
                TeamMemberListFragment.this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        };
        this.adapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        // The group strategy puts items of type TEAM_MEMBER_MANAGER into the manager group.
        // TEAM_MEMBER_NORMAL uses the same holder but falls through to the alphabetical groups.
        this.adapter.addViewHolder(ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER,
                TeamMemberContactHolder.class);
        this.adapter.addViewHolder(ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_NORMAL,
                TeamMemberContactHolder.class);
        this.listView.setAdapter(this.adapter);
        LetterIndexView letterIndexView = (LetterIndexView) getView().findViewById(R.id.liv_index);
        letterIndexView.letterColor = getResources().getColor(R.color.contacts_letters_color);
        letterIndexView.letterPaint.setColor(letterIndexView.letterColor);
        ImageView imageView = (ImageView) getView().findViewById(R.id.img_hit_letter);
        TextView textView = (TextView) getView().findViewById(R.id.tv_hit_letter);
        this.letterIndexHelper = this.adapter.createLivIndex(this.listView, letterIndexView, textView, imageView);
        this.letterIndexHelper.attach();
        // The dialog and its adapter are created only once per fragment instance. If this method
        // runs again, they are reused over the same menuItems list.
        if (this.menuDialog == null) {
            this.menuAdapter = new BaseListAdapter<>(getActivity(), this.menuItems, this);
            this.menuDialog = new ListDialog(getActivity(), 4);
            this.menuDialog.setAdapter(this.menuAdapter, this);
        }
        reload();
    }

    @Override
    public void onReceiveRemote(Remote res) {
        // The first six actions just rebuild the list. 2020 delivers the result of the add-admin
        // check started in onClick. 10013 delivers a Boolean: the progress dialog is dismissed
        // either way, and the list is reloaded only when the value is true.
        switch (res.action) {
            case 2010:
            case 2081:
            case 7017:
            case 10003:
            case 10004:
            case 10005:
                reload();
                return;
            case 2020:
                CheckAddAdminsTrans checkAddAdminsTrans = (CheckAddAdminsTrans) res.getObject();
                HttpResHintUtils.showHint(getContext(), checkAddAdminsTrans);
                // On success the manager add goes ahead for the stored selectedMember. On failure
                // only the progress dialog shown in onClick is dismissed.
                if (checkAddAdminsTrans.isSuccess()) {
                    List<String> accounts = new ArrayList<>();
                    accounts.add(this.selectedMember.getContactId());
                    TeamOperations.addManagers(getActivity(), this.teamId, accounts);
                    return;
                }
                ProgressDialogs.dismiss();
                return;
            case 10013:
                ProgressDialogs.dismiss();
                if ((Boolean) res.getObject()) {
                    reload();
                }
                return;
            default:
                return;
        }
    }

    private void reload() {
        // Passes true with no query text, the same call onQueryTextChange uses to restore the full
        // list when the search text is emptied.
        this.adapter.load(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Label rows are section headers and ignore taps, so only contact rows reach the cast
        // below.
        if (!(this.adapter.getItem(position) instanceof LabelItem)) {
            this.selectedMember = (TeamMemberContact) ((ContactItem) this.adapter.getItem(position)).getContact();
            // Tapping your own entry opens your profile directly, with no menu.
            if (this.selectedMember.getTeamMember().getAccount().equals(NimKit.getAccount())) {
                ProfileCardActivity.start(getActivity(), this.selectedMember.getContactId());
                return;
            }
            // Menu positions match the which values in onClick. For example, an owner tapping a
            // manager gets see, send, cancel admin and delete at positions 0 to 3. A manager
            // tapping a normal member gets see, send and delete at 0 to 2. A manager tapping
            // another manager gets only see and send.
            if (this.myMember.getType() == TeamMemberType.Owner) {
                this.menuItems.clear();
                this.menuItems.add(new Pair(getString(R.string.alert_menu_see), null));
                this.menuItems.add(new Pair(getString(R.string.alert_menu_send), null));
                this.menuItems.add(new Pair(getString(isManager(this.selectedMember.getTeamMember()) ? R.string.alert_menu_cancel_admin : R.string.alert_menu_set_admin), null));
                this.menuItems.add(new Pair(getString(R.string.alert_menu_delete), null));
            } else if (this.myMember.getType() == TeamMemberType.Manager) {
                this.menuItems.clear();
                this.menuItems.add(new Pair(getString(R.string.alert_menu_see), null));
                this.menuItems.add(new Pair(getString(R.string.alert_menu_send), null));
                if (this.selectedMember.getTeamMember().getType() == TeamMemberType.Normal) {
                    this.menuItems.add(new Pair(getString(R.string.alert_menu_delete), null));
                }
            } else if (this.myMember.getType() == TeamMemberType.Normal) {
                this.menuItems.clear();
                this.menuItems.add(new Pair(getString(R.string.alert_menu_see), null));
                this.menuItems.add(new Pair(getString(R.string.alert_menu_send), null));
            }
            this.menuAdapter.notifyDataSetChanged();
            this.menuDialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position of the chosen row in menuItems as filled by onItemClick.
        switch (which) {
            case 0:
                ProfileCardActivity.start(getActivity(), this.selectedMember.getContactId());
                return;
            case 1:
                SessionLauncher.start(getActivity(), this.selectedMember.getContactId(), false);
                return;
            case 2:
                // For an owner, position 2 is the admin toggle. A manager only sees position 2
                // when the target is a normal member, and there it is delete.
                boolean isOwner = this.myMember.getType() == TeamMemberType.Owner;
                if (isOwner) {
                    List<String> accounts = new ArrayList<>();
                    accounts.add(this.selectedMember.getContactId());
                    if (isManager(this.selectedMember.getTeamMember())) {
                        TeamOperations.removeManagers(getActivity(), this.teamId, accounts);
                        return;
                    }
                    // The progress dialog stays up across the asynchronous check. It is dismissed
                    // in onReceiveRemote when the 2020 result fails or when 10013 arrives.
                    ProgressDialogs.show(getActivity(), getString(R.string.loading), true);
                    // The result comes back as remote action 2020, where the manager add for
                    // selectedMember is completed.
                    FNHttpClient.checkAddAdmins(this.teamId, 1);
                    return;
                }
                // For managers the third entry is the delete action
                confirmRemoveMember();
                return;
            case 3:
                // Position 3 exists only in the owner's four-entry menu, where it is delete.
                confirmRemoveMember();
                return;
            default:
                return;
        }
    }

    private void confirmRemoveMember() {
        String displayName = this.selectedMember.getDisplayName();
        // Removal happens only when OK is pressed; cancel does nothing.
        MessageDialogs.showOkCancelDialog(getActivity(), "", getString(R.string.confirm_delete, displayName), getString(R.string.ok), getString(R.string.cancel), true, new MessageDialogs.ConfirmCallback() {
            @Override
            public final void doOkAction() {
                // The fields are read when OK is pressed, not when the dialog opens, so the
                // removal targets whatever selectedMember holds at that moment.
                Activity activity = TeamMemberListFragment.this.getActivity();
                String teamId = TeamMemberListFragment.this.teamId;
                String contactId = TeamMemberListFragment.this.selectedMember.getContactId();
                ProgressDialogs.show(activity, activity.getString(R.string.loading), true);
                // RemoveMemberCallback receives the SDK result of the removal, started with the
                // progress dialog already showing.
                NIMClient.getService(TeamService.class).removeMember(teamId, contactId).setCallback(new RemoveMemberCallback(activity));
            }

            @Override
            public final void doCancelAction() {
            }
        }).show();
    }

    /**
     * Every menu row is clickable.
     */
    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // With a single view type, every menu row is drawn by the holder returned below.
        return 1;
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return DialogListItemHolder.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.contacts_search_menu, menu);
        MenuItem findItem = menu.findItem(R.id.action_search);
        // Collapsing the search action finishes the host activity, so closing the search also
        // leaves the screen. Returning true on expand allows the search to open.
        MenuItemCompat.setOnActionExpandListener(findItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
                TeamMemberListFragment.this.getActivity().finish();
                return false;
            }

            @Override
            public final boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
        });
        // The SearchView's inner views are looked up by their support-library ids so their text
        // size, hint, background and icons can be restyled.
        this.searchView = (SearchView) findItem.getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.searchView.findViewById(R.id.search_src_text);
        // Adds 12dp of right padding, converted to pixels for the current screen.
        this.searchView.setPadding(0, 0, ScreenUtil.dpToPx(12.0f), 0);
        // The hint and text are 16sp.
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        searchAutoComplete.setHint(getString(R.string.search_team_member));
        this.searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_gray);
        ((ImageView) this.searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.title_search_gray);
        this.searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text reloads the full list; any other text runs a filtered query through the data
        // provider.
        if (TextUtils.isEmpty(newText)) {
            this.adapter.load(true);
        } else {
            this.adapter.query(newText);
        }
        return true;
    }

    // Clears and collapses the search view; returns whether it was expanded
    public final boolean collapseSearch() {
        // Returns false when the options menu has not created the search view yet or it is already
        // collapsed, in which case nothing changes.
        if (this.searchView == null || this.searchView.isIconified()) {
            return false;
        }
        // Clearing the text first fires onQueryTextChange with an empty string, which reloads the
        // full list before the view collapses.
        this.searchView.setQuery("", false);
        this.searchView.setIconified(true);
        return true;
    }

    /**
     * Adds a single named manager group, registered with -1, in front of the letter groups, which
     * are registered with 1.
     */
    private static final class TeamMemberGroupStrategy extends ContactGroupStrategy {
        public TeamMemberGroupStrategy() {
            add("GROUP_TEAM_MEMBER_MANAGER", -1, "\u7fa4\u4e3b\u3001\u7ba1\u7406\u5458");
            addABC(1);
        }

        @Override
        public final String belongs(BaseContactItem item) {
            // Every item of type TEAM_MEMBER_MANAGER goes to the manager group whatever its name.
            // All other items are grouped by the base strategy.
            return item.getItemType() != ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER ? super.belongs(item)
                    : "GROUP_TEAM_MEMBER_MANAGER";
        }
    }

    private final class TeamMemberDataProvider extends DataProvider {
        private String teamId;

        public TeamMemberDataProvider(String teamId, int... itemTypes) {
            super(itemTypes);
            this.teamId = teamId;
        }

        @Override
        public final List<BaseContactItem> provide(TextClassifier cls, int apps) {
            List<TeamMemberContact> searchMembers = TeamMemberItems.searchMembers(cls, this.teamId);
            List<BaseContactItem> memberItems = new ArrayList<>(searchMembers.size());
            for (TeamMemberContact member : searchMembers) {
                memberItems.add(TeamMemberItems.createMemberItem(member, true));
            }
            TeamMemberListFragment.this.items = memberItems;
            return memberItems;
        }
    }
}

/*
 * Lists the managers of one team and lets the user add or remove them. onCreate wires a ListView
 * to an adapter that shares the adminList object, reads the team id and calls loadAdmins.
 * loadAdmins refills that list in place from TeamCache and re-sorts it. Tapping a row asks for
 * confirmation and then passes the member's account to TeamOperations.removeManagers, while the
 * action-bar button opens ContactSelectActivity. The list is rebuilt only in onCreate and when a
 * remote arrives with the what and action values that onReceiveRemote checks.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.pinyin.ContactSortUtils;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.qiye.module.selector.CurrentAccountFilter;
import im.yixin.qiye.module.selector.NonNormalMemberFilter;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.qiye.module.team.member.TeamMemberItemHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamAdminListActivity extends TActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewTypeProvider {

    /**
     * The team id travels under the "EXTRA_ID" key, which onCreate reads back; a caller that omits
     * it leaves teamId null.
     */
    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, TeamAdminListActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        context.startActivity(intent);
    }

    private BaseListAdapter<TeamMember> adapter;
    private ListView listView;
    private TextView addButton;
    /**
     * The same list object is passed to the adapter in onCreate, so loadAdmins clears and refills
     * it rather than replacing it, then notifies the adapter.
     */
    private List<TeamMember> adminList = new ArrayList<>();
    String teamId;
    /**
     * Set on each row tap and read later by the confirm callback, so the account removed is the
     * one tapped most recently.
     */
    TeamMember selectedMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_admin_list);
        adapter = new BaseListAdapter<>(this, adminList, this);
        listView = (ListView) findView(R.id.lv_team_admin);
        listView.setEmptyView(findView(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        addButton = (TextView) ActionBarHelper.addCustomActionBarView(this, R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
        addButton.setText("添加");
        addButton.setOnClickListener(this);

        // teamId is read after the views are set up but before loadAdmins, which needs it for
        // every cache lookup.
        teamId = getIntent().getStringExtra("EXTRA_ID");
        loadAdmins();
    }

    private void loadAdmins() {
        List<TeamMember> members = TeamCache.getInstance().getTeamMembers(teamId);
        adminList.clear();
        // Only members whose type is Manager are kept; the owner and normal members are skipped,
        // so a team with no managers shows the empty view.
        for (TeamMember member : members) {
            if (member.getType() == TeamMemberType.Manager) {
                adminList.add(member);
            }
        }

        // Orders rows by each member's display name in this team, looked up in the cache on every
        // comparison and compared through ContactSortUtils.
        Collections.sort(adminList, new Comparator<TeamMember>() {
            @Override
            public int compare(TeamMember lhs, TeamMember rhs) {
                return ContactSortUtils.compare(
                        TeamCache.getInstance().getDisplayName(teamId, lhs.getAccount()),
                        TeamCache.getInstance().getDisplayName(teamId, rhs.getAccount()));
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Both what and action must match, and any other remote is ignored; this reload is the
        // only way the list reflects changes after launch.
        if (remote.what == 10000 && remote.action == 10003) {
            loadAdmins();
        }
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return TeamMemberItemHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Opens the team-member selector scoped to this team, with search and the search bar on
        // and both filters applied, passing mode 100 and request code 100.
        SelectorOptions options = new SelectorOptions();
        options.teamId = teamId;
        options.title = "添加管理员";
        options.searchEnabled = true;
        options.contactType = ItemTypes.TEAM_MEMBER;
        options.secondaryFilter = new NonNormalMemberFilter();
        options.itemFilter = new CurrentAccountFilter();
        options.showSearchBar = true;
        options.mode = 100;
        ContactSelectActivity.start(this, options, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes adminList directly because no header rows are added to the list.
        selectedMember = adminList.get(position);
        MessageDialogs.showConfirmDialog(TeamAdminListActivity.this, "", "确定取消管理员吗？", true, new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {
                // removeManagers takes a list, so the single account is wrapped in one; the row
                // stays in the list until a matching remote triggers loadAdmins.
                List<String> accounts = new ArrayList<>();
                accounts.add(selectedMember.getAccount());
                TeamOperations.removeManagers(TeamAdminListActivity.this, teamId, accounts);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }
}

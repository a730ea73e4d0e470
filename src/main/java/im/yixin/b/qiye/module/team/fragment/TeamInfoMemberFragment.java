/*
 * Shows a team's member avatars in a grid on the team info screen and routes the grid's actions.
 * onActivityCreated binds an adapter over adapterItems and calls loadMembers, which either asks
 * TeamCache to fetch the full member list or passes the cached list to showMembers. showMembers
 * sorts that list, works out whether the current account is an owner or manager, and rebuilds
 * adapterItems. The confirm, refresh and member-click callbacks then use the members and
 * selfMember saved by the last showMembers call.
 */
package im.yixin.b.qiye.module.team.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.adapter.TeamMemberAdapter;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.qiye.module.selector.MemberListFilter;
import im.yixin.qiye.module.selector.UnboundUserFilter;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.team.activity.TeamMemberListActivity;
import im.yixin.qiye.module.team.member.TeamMemberGridHolder;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamInfoMemberFragment extends TFragment implements ViewTypeProvider,
        TeamMemberAdapter.ConfirmListener, TeamMemberAdapter.RefreshListener, TeamMemberGridHolder.MemberClickListener {
    private String teamId;
    private GridView memberGrid;
    private List<TeamMemberAdapter.Item> adapterItems;
    private TeamMemberAdapter adapter;
    /**
     * Set by showMembers when the current account is found and not reset otherwise; it stays null
     * until then.
     */
    private TeamMember selfMember;
    private boolean isManager = false;

    /**
     * The last sorted list shown; while it is null, confirm excludes no accounts.
     */
    private List<TeamMember> members;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.team_info_member_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        memberGrid = (GridView) getView().findViewById(R.id.team_member_gridview);
        teamId = this.getArguments().getString("EXTRA_ID");

        adapterItems = new ArrayList<TeamMemberAdapter.Item>();
        // The fragment serves as both listeners and as the view-type provider. adapterItems is the
        // same list that showMembers clears and refills, so the adapter must exist before
        // loadMembers runs.
        adapter = new TeamMemberAdapter(getActivity(), adapterItems, this, this, this);
        adapter.memberClickListener = this;
        memberGrid.setAdapter(adapter);

        loadMembers();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // These action codes reload through the count check in loadMembers, while 10005 shows the
        // cached members directly, even if there are fewer of them than the team's count.
        if (r.what == 10000) {
            switch (r.action) {
                case 10003:
                case 10004:
                case 10014:
                case 2081:
                    loadMembers();
                    break;
                case 10005:
                    showMembers(TeamCache.getInstance().getMembers(teamId));
                    break;
            }
        } else if (r.action == 7017) {
            loadMembers();
        }
    }

    /**
     * 展示成员头像列表
     */
    private void showMembers(final List<TeamMember> ms) {
        if (ms == null || ms.size() == 0) {
            return;
        }

        // Sorts the given list in place: the owner comes first, and other members follow by
        // ascending type value.
        Collections.sort(ms, new Comparator<TeamMember>() {
            @Override
            public int compare(TeamMember lhs, TeamMember rhs) {
                // 群主排第一，其他按成员类型的值排序
                if (lhs.getType() == TeamMemberType.Owner) {
                    return -1;
                } else if (rhs.getType() == TeamMemberType.Owner) {
                    return 1;
                } else {
                    return lhs.getType().getValue() - rhs.getType().getValue();
                }
            }
        });

        this.members = ms;

        // 是否有群的权限
        isManager = false;
        // isManager was reset just above, so it ends true only if this list holds the current
        // account as an owner or manager; the loop stops at the first match.
        for (TeamMember m : ms) {
            if (m.getAccount().equals(NimKit.getAccount())) {
                selfMember = m;
                isManager = m.getType() == TeamMemberType.Owner ||
                        m.getType() == TeamMemberType.Manager;
                break;
            }
        }

        // 是否允许任何人邀请
        boolean allowInvite = TeamCache.getInstance().getTeam(teamId).
                getTeamInviteMode() == TeamInviteModeEnum.All;
        // 展示成员头像
        int showCount = 0;
        adapterItems.clear();

        final int memberLimit;
        // Either way the grid holds at most ten cells. With manager or invite rights, a
        // SECOND-mode cell comes first and eight members follow; otherwise nine members are shown.
        // A THIRD-mode cell always closes the grid, so 20 members seen by a manager give SECOND, 8
        // FIRST, THIRD.
        if (isManager || allowInvite) {
            memberLimit = 9;

            adapterItems.add(new TeamMemberAdapter.Item(TeamMemberAdapter.Mode.SECOND, null, null));
        } else {
            memberLimit = 10;
        }

        // One slot of memberLimit is reserved for the closing THIRD-mode cell.
        int validMemberSize = memberLimit - 1;

        for (TeamMember m : ms) {
            if (showCount >= validMemberSize) {
                break;
            }
            adapterItems.add(new TeamMemberAdapter.Item(TeamMemberAdapter.Mode.FIRST, teamId, m.getAccount()));
            showCount += 1;
        }

        adapterItems.add(new TeamMemberAdapter.Item(TeamMemberAdapter.Mode.THIRD, null, null));

        adapter.notifyDataSetChanged();
    }

    /**
     * 加载群成员
     */
    private void loadMembers() {
        List<TeamMember> ms = TeamCache.getInstance().getMembers(teamId);
        // When the cache holds fewer members than the team's member count, a full fetch starts
        // with a null callback and nothing is shown here; the grid then fills only from a later
        // call, such as the 10005 case in onReceiveRemote.
        if (ms.size() < TeamCache.getInstance().getTeam(teamId).getMemberCount()) {
            // 获取所有成员
            TeamCache.getInstance().fetchMembers(teamId, null);
        } else {
            showMembers(ms);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every position uses TeamMemberGridHolder, and enabled returns false for all positions.
        return 1;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return TeamMemberGridHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return false;
    }

    @Override
    public int getContainerId() {
        return R.id.team_info_member_container;
    }

    @Override
    public final void confirm() {
        // 增加成员
        List<String> exists = new ArrayList<>();
        if (members != null) {
            for (TeamMember member : members) {
                exists.add(member.getAccount());
            }
        }

        SelectorOptions options = new SelectorOptions();
        options.teamId = teamId;
        options.title = "添加成员";
        options.emptyHint = "您还没有常用联系人";
        options.searchEnabled = false;
        options.contactType = ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT;
        options.mode = 103;
        options.secondaryFilter = new MemberListFilter(exists);
        options.tertiaryFilter = new UnboundUserFilter();
        ContactSelectActivity.start(getActivity(), options, 0);
    }

    @Override
    public final void onMemberSelected(String account) {
        ProfileCardActivity.start(getActivity(), account);
    }

    @Override
    public final void refresh() {
        // selfMember may still be null if showMembers has not yet found the current account.
        TeamMemberListActivity.start(getContext(), teamId, selfMember);
    }
}

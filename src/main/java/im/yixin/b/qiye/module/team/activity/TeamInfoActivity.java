/*
 * Shows one team's info and settings screen for the id passed to start(). The team comes from
 * TeamCache, or a fetch is triggered. The member list picks out the current user's TeamMember,
 * which decides which rows are shown and builds the overflow menu (clear history, quit, and
 * dismiss for the owner). Remote events refresh members or team data, and they carry one step of
 * the owner transfer flow. That flow runs: quit as owner, pick a contact (request 1), confirm, a
 * checkChangeOwner HTTP call, then remote action 2018, which calls transferOwner. The
 * settingOpened flag blocks the 2018 handling from the time the setting screen opens until a
 * request-2 result comes back.
 */
package im.yixin.b.qiye.module.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileBrowserActivity;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateGroupTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateGroupReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateGroupTrans;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.activity.SearchMessageActivity;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.fragment.TeamInfoMemberFragment;
import im.yixin.b.qiye.module.team.helper.DismissTeamCallback;
import im.yixin.b.qiye.module.team.helper.QuitTeamCallback;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckChangeOwnerTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 群组信息
 */
public class TeamInfoActivity extends TActionBarActivity implements View.OnClickListener, SwitchButton.OnChangedListener {
    // model
    String teamId;
    /**
     * Null until loadTeam or a remote event supplies a team whose id matches teamId.
     */
    private Team team;
    /**
     * Null until updateMembers finds the current account among the members. Most row clicks and
     * the menu do nothing while it is null.
     */
    TeamMember selfMember;

    /**
     * While true, remote action 2018 is ignored here. It is set when the setting screen opens and
     * cleared by a request-code-2 result.
     */
    private boolean settingOpened = false;

    // data
    String pendingOwnerId;
    /**
     * Set in onActivityResult from the selector's first result and read when the check result
     * (2018) arrives.
     */
    String pendingOwnerName;

    // view
    private TextView teamNameText;
    private TextView nickNameText;
    TextView teamFileText;
    /**
     * Rebuilt on every successful updateMembers call, so the menu always matches the member's
     * current role.
     */
    private ListDialog menuDialog;
    private SwitchButton topSwitch;
    private SwitchButton notificationSwitch;

    private Handler handler = new Handler();

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, TeamInfoActivity.class);
        intent.putExtra("EXTRA_ID", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable
                (getResources().getColor(R.color.color_394052)));   // 设置actionBar颜色

        // The views must exist before loadTeam and updateMembers, because both write into them.
        initViews();

        teamId = getIntent().getStringExtra("EXTRA_ID");

        loadTeam();

        Bundle b = new Bundle();
        b.putString("EXTRA_ID", teamId);
        TeamInfoMemberFragment fragment = new TeamInfoMemberFragment();
        fragment.setArguments(b);
        addFragment(fragment);

        View rightView = ActionBarHelper.addCustomActionBarView(this, R.layout.action_right_img_button,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightView.setOnClickListener(this);

        // If the cache has no members yet, updateMembers returns early. The title and
        // role-dependent rows then wait for remote action 10003 or 10005.
        List<TeamMember> teamMemberList = TeamCache.getInstance().getMembers(teamId);
        updateMembers(teamMemberList);

        // 设置置顶
        RecentManager.Holder.instance.bindTopSwitch(teamId, SessionTypeEnum.Team, topSwitch);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, and only while the cloud-disk action reports normal status. It
        // sends a group-creation request for this team with the current account as creator. On
        // success, it fills the team-file row with the child count from the returned metadata.
        if(AppAideHelper.getAppStatusByUrl("yixinwork://local_actions/clouddisk") == AppAideHelper.AppStatus.normal) {
            CreateGroupReqInfo reqInfo = new CreateGroupReqInfo();
            reqInfo.setGroupId(teamId);
            reqInfo.setCreator(UserSession.getAccount());
            CreateGroupTrans mTrans = new CreateGroupTrans(reqInfo);
            new CreateGroupTask(mTrans, true){
                @Override
                protected final void onSucceed(FileMetaResInfo metaResInfo) {
                    super.onSucceed(metaResInfo);
                    if (metaResInfo != null) {
                        teamFileText.setText(String.format(getString(R.string.files_number), String.valueOf(metaResInfo.getChildrenNum())));
                    }
                }
            }.execute();
        }
    }

    // 获取群组， 通过群id
    private void loadTeam() {
        // A cached team is shown at once. Otherwise fetchTeam is started, and the screen relies on
        // a later remote event (10006 or 10011) to show the team.
        Team t = TeamCache.getInstance().getTeam(teamId);
        if (t != null) {
            updateTeam(t);
        } else {
            TeamCache.getInstance().fetchTeam(teamId);
        }
    }

    private void updateMembers(List<TeamMember> members) {
        if (members == null || members.size() == 0) {
            return;
        }
        // Stops at the first member whose account equals the current NIM account. If none matches,
        // selfMember keeps its previous value and no menu is built.
        for (TeamMember p : members) {
            if (p.getAccount().equals(NimKit.getAccount())) {
                selfMember = p;
                nickNameText.setText(selfMember.getTeamNick() != null ? selfMember.getTeamNick() : "");
                findViewById(R.id.item_setting_container).setVisibility(isManagerOrOwner() ? View.VISIBLE : View.GONE);
                // The barcode row shows for managers and owners, or for anyone when the team lets
                // all members invite. While team is still null, only the role counts.
                findViewById(R.id.item_barcode_content).setVisibility(isManagerOrOwner()
                        || (team != null && team.getTeamInviteMode() == TeamInviteModeEnum.All) ? View.VISIBLE : View.GONE);
                menuDialog = new ListDialog(this);
                menuDialog.addItem(R.string.team_clear_recode, new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        MessageDialogs.showConfirmDialog(TeamInfoActivity.this, "", getString(R.string.confirm_clear), true,
                                new MessageDialogs.ConfirmCallback() {
                                    @Override
                                    public void doOkAction() {
                                        SessionLauncher.clearHistory(teamId, SessionTypeEnum.Team);
                                        ToastUtil.showToast(getContext(), "会话记录清除成功");
                                    }

                                    @Override
                                    public void doCancelAction() {
                                    }
                                }).show();
                    }
                });
                menuDialog.addItem(R.string.team_quit, new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        // An owner cannot just quit. After confirming, they pick a new owner with
                        // request code 1, and the flow continues in onActivityResult.
                        if (selfMember.getType() == TeamMemberType.Owner) {
                            MessageDialogs.showConfirmDialog(TeamInfoActivity.this, "", getString(R.string.confirm_transfer_owner), true, new MessageDialogs.ConfirmCallback() {
                                @Override
                                public void doOkAction() {
                                    ContactSelectActivity.startForResult(TeamInfoActivity.this, SelectorConfigs.ownerTransferConfig(teamId), 1);
                                }

                                @Override
                                public void doCancelAction() {
                                }
                            }).show();
                        } else {
                            MessageDialogs.showConfirmDialog(TeamInfoActivity.this, "", getString(R.string.confirm_quit_team), true,
                                    new MessageDialogs.ConfirmCallback() {
                                        // 退群
                                        @Override
                                        public void doOkAction() {
                                            ProgressDialogs.show(TeamInfoActivity.this, getString(R.string.loading), true);
                                            NIMClient.getService(TeamService.class).quitTeam(teamId)
                                                    .setCallback(new QuitTeamCallback(teamId, TeamInfoActivity.this));
                                        }

                                        @Override
                                        public void doCancelAction() {
                                        }
                                    }).show();
                        }
                    }
                });

                // Only the owner gets the dismiss-team item.
                if (selfMember.getType() == TeamMemberType.Owner) {
                    menuDialog.addItem(R.string.team_dismiss, new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {
                            MessageDialogs.showConfirmDialog(TeamInfoActivity.this, "", getString(R.string.confirm_dismiss_team), true,
                                    new MessageDialogs.ConfirmCallback() {
                                        @Override
                                        public void doOkAction() {
                                            ProgressDialogs.show(TeamInfoActivity.this, getString(R.string.loading), true);
                                            NIMClient.getService(TeamService.class).dismissTeam(teamId)
                                                    .setCallback(new DismissTeamCallback(TeamInfoActivity.this));
                                        }

                                        @Override
                                        public void doCancelAction() {
                                        }
                                    }).show();
                        }
                    });
                }
                break;
            }
        }

        // The count includes every member in the list, so 5 members give a title ending in "(5人)".
        int size = members.size();
        getSupportActionBar().setTitle(getString(R.string.team_info) + "(" + size + "人)");
    }

    private void updateTeam(Team d) {
        // Events for other teams, or a null object, leave the screen unchanged.
        if (d == null || !d.getId().equals(teamId)) {
            return;
        }
        team = d;
        teamNameText.setText(team.getName());
        notificationSwitch.setChecked(team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.All);
        // The notification switch becomes usable only once a team is known, because its state is
        // derived from the team's notify type.
        notificationSwitch.setEnabled(true);
    }

    // 初始化视图
    private void initViews() {
        // item
        teamNameText = findItemDesc(R.id.item_team_name);
        nickNameText = findItemDesc(R.id.item_nick_name);
        teamFileText = findItemDesc(R.id.item_team_file);
        topSwitch = findSwitch(R.id.item_to_top);
        notificationSwitch = findSwitch(R.id.item_notification);
        notificationSwitch.setOnChangedListener(this);

        // 设置按钮click事件
        Map<Integer, Integer> map = new HashMap<>();
        map.put(R.id.item_team_name, R.string.team_info_name);
        map.put(R.id.item_nick_name, R.string.team_info_nick_name);
        map.put(R.id.item_announce, R.string.team_info_show);
        map.put(R.id.item_team_file, R.string.team_file);
        map.put(R.id.item_to_top, R.string.team_info_top_char);
        map.put(R.id.item_notification, R.string.team_info_notification);
        map.put(R.id.item_search, R.string.team_info_search);
        map.put(R.id.item_barcode, R.string.team_info_barcode);
        map.put(R.id.item_setting, R.string.team_info_setting);

        // Gives each row its title text and makes this activity its click listener. Row ids
        // missing from the current layout are skipped, and map order does not matter.
        Iterator<Integer> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            String title = getString(map.get(id));

            View item = findViewById(id);
            if (item == null) {
                continue;
            }

            TextView t = (TextView) item.findViewById(R.id.item_title);
            t.setText(title);
            item.setOnClickListener(this);
        }

        // The team-file row appears only when the cloud-disk action has normal status, the same
        // check onResume uses.
        findView(R.id.item_team_file_content).setVisibility(AppAideHelper.getAppStatusByUrl("yixinwork://local_actions/clouddisk") == AppAideHelper.AppStatus.normal ? View.VISIBLE : View.GONE);
    }

    // 监听器
    @Override
    public void onReceiveRemote(Remote r) {
        switch (r.action) {
            // Actions 10003 and 10005 both re-read members from the cache, which also rebuilds the
            // menu.
            case 10003: {
                List<TeamMember> teamMemberList = TeamCache.getInstance().getMembers(teamId);
                updateMembers(teamMemberList);
                break;
            }

            case 10005: {
                List<TeamMember> teamMemberList = TeamCache.getInstance().getMembers(teamId);
                updateMembers(teamMemberList);
                break;
            }

            case 10006: {
                Team t = (Team) r.getObject();
                updateTeam(t);
                break;
            }

            case 10007:
                break;

            case 10011:
                loadTeam();
                break;

            // Handles the owner-change check result, unless the setting screen has been opened and
            // not yet returned.
            case 2018:{
                if (settingOpened) {
                    break;
                }
                CheckChangeOwnerTrans resInfo = (CheckChangeOwnerTrans) r.getObject();
                HttpResHintUtils.showHint(this, resInfo);
                // On success, the transfer to pendingOwnerId runs with this user's account. On
                // failure, the progress dialog shown in onActivityResult is closed here. This path
                // expects selfMember to be set, since it starts from the owner-only quit item.
                if (resInfo.isSuccess()) {// 切换成功的情况 调用转移群主方法
                    TeamOperations.transferOwner(this, teamId, pendingOwnerId, selfMember.getAccount(), true,
                            false);
                } else {
                    ProgressDialogs.dismiss();
                }

                break;
            }
            default:
                break;
        }
    }

    private TextView findItemDesc(int id) {
        View v = findViewById(id);
        v.setOnClickListener(this);
        return (TextView) v.findViewById(R.id.item_desc);
    }

    private SwitchButton findSwitch(int id) {
        View v = findViewById(id);
        return (SwitchButton) v.findViewById(R.id.item_switch_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The overflow button does nothing until updateMembers has built the menu.
            case R.id.right_btn: {
                if (menuDialog != null) {
                    menuDialog.show();
                }
            }
            break;

            case R.id.item_barcode: {
                if (selfMember != null) {
                    TeamBarcodeActivity.start(this, team, isManagerOrOwner());
                }
            }
            break;

            case R.id.item_team_name: {
                if (selfMember != null) {
                    TeamNameUpdateActivity.start(this, teamId, isManagerOrOwner());
                }
                break;
            }
            case R.id.item_nick_name: {
                if (selfMember != null) {
                    TeamNickNameUpdateActivity.start(this, teamId, selfMember.getTeamNick());
                }
                break;
            }

            case R.id.item_setting: {
                if (selfMember != null) {
                    TeamSettingActivity.start(this, selfMember);
                    // Marks the setting screen as open so that action 2018 is skipped until a
                    // request-2 result clears the flag.
                    settingOpened = true;
                }
            }
            break;

            case R.id.item_team_file: {
                if (selfMember != null) {
                    Intent intent = new Intent(this, TeamFileBrowserActivity.class);
                    intent.putExtra("team", TeamCache.getInstance().getTeam(teamId));
                    startActivity(intent);
                }
                break;
            }
            case R.id.item_announce: {
                if (selfMember != null) {
                    TeamAnnounceActivity.start(this, selfMember);
                }
                break;
            }
            // Opens message search for this team and closes the info screen.
            case R.id.item_search:
                SearchMessageActivity.start(this, teamId, SessionTypeEnum.Team);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnChanged(View v, boolean checkState) {
        // Only the notification switch is handled here. The top switch is bound to RecentManager
        // in onCreate.
        if (v == notificationSwitch) {
            NIMClient.getService(TeamService.class).muteTeam(teamId,
                    checkState ? TeamMessageNotifyTypeEnum.All : TeamMessageNotifyTypeEnum.Mute);
        }
    }

    /**
     * False while selfMember is unknown, so role-gated rows stay hidden and role-dependent screens
     * open without manager rights.
     */
    private boolean isManagerOrOwner() {
        if (selfMember == null) {
            return false;
        }

        return selfMember.getType() == TeamMemberType.Manager
                || selfMember.getType() == TeamMemberType.Owner;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the new-owner selection. It assumes the selector cached at least one id and
        // one name, and it takes the first of each.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> idList = SelectorResultCache.getResultStrings("RESULT_DATA_ID");

            pendingOwnerId = idList.get(0);
            pendingOwnerName = SelectorResultCache.getResultStrings("RESULT_DATA_NAME").get(0);

            MessageDialogs.showConfirmDialog(this, "", getString(R.string.confirm_transfer_to_someone, pendingOwnerName), true, new MessageDialogs.ConfirmCallback() {
                @Override
                public void doOkAction() {
                    ProgressDialogs.show(TeamInfoActivity.this, getString(R.string.loading), true);
                    // Integer.valueOf needs pendingOwnerId to be a decimal integer string. The
                    // answer comes back as remote action 2018.
                    FNHttpClient.checkChangeOwner(Integer.valueOf(pendingOwnerId));
                }

                @Override
                public void doCancelAction() {
                }
            }).show();
        } else if (requestCode == 2) {
            settingOpened = false;
        }
    }
}

/*
 * Shows the settings screen of one team for the current user's TeamMember, which arrives
 * serialized in the launching intent. The switches mirror the team held in TeamCache. Toggling
 * mute or pullMsg rewrites the team's extension JSON through TeamOperations, while the invite-mode
 * switch updates the team directly through the NIM TeamService. Transferring ownership runs in
 * order: a contact selector is opened, the chosen member is kept in the pending fields and
 * confirmed by the user, an HTTP check is made, and the remote result with action 2018 then
 * performs the transfer. Remote team-change events re-read the cache and resync the switches.
 */
package im.yixin.b.qiye.module.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.b.qiye.module.team.helper.TeamUpdateCallback;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckChangeOwnerTrans;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 群设置界面
 * <p/>
 */
public class TeamSettingActivity extends TActionBarActivity implements View.OnClickListener, SwitchButton.OnChangedListener {
    private TeamMember selfMember;
    private Team team;

    /**
     * Starts for result with request code 2, so the caller gets this screen's result under that
     * code; onCreate reads the member back from the same "EXTRA_DATA" key.
     */
    public static void start(Activity context, TeamMember member) {
        Intent intent = new Intent(context, TeamSettingActivity.class);
        intent.putExtra("EXTRA_DATA", member);
        context.startActivityForResult(intent, 2);
    }

    private SwitchButton muteSwitch;
    private SwitchButton inviteModeSwitch;
    private SwitchButton pullMsgSwitch;

    /**
     * Each setting is a row layout whose switch is a child with the shared id item_switch_btn; a
     * row id missing from the layout makes this call throw.
     */
    private SwitchButton findSwitch(int id) {
        return (SwitchButton) findViewById(id).findViewById(R.id.item_switch_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_setting);

        // onCreate requires this extra, and the team looked up by its tid is used unchecked by the
        // switch setup below.
        selfMember = (TeamMember) getIntent().getSerializableExtra("EXTRA_DATA");
        team = TeamCache.getInstance().getTeam(selfMember.getTid());

        muteSwitch = findSwitch(R.id.item_mute);
        // The initial states are applied before the change listeners are attached below, so they
        // never reach OnChanged.
        muteSwitch.setChecked(TeamOperations.isMuteEnabled(team));
        inviteModeSwitch = findSwitch(R.id.item_only_admin_invite);
        inviteModeSwitch.setChecked(team.getTeamInviteMode() == TeamInviteModeEnum.Manager);
        pullMsgSwitch = findSwitch(R.id.item_opt);
        pullMsgSwitch.setChecked(TeamOperations.isPullMsgEnabled(team));

        findViewById(R.id.item_set_admin).setOnClickListener(this);
        findViewById(R.id.item_transfer_owner).setOnClickListener(this);

        muteSwitch.setOnChangedListener(this);
        inviteModeSwitch.setOnChangedListener(this);
        pullMsgSwitch.setOnChangedListener(this);

        // The admin and transfer rows are shown only to the owner, and invite mode to the owner or
        // a manager; for example, a Manager sees invite mode but not the owner section.
        findViewById(R.id.owner_setting_container).setVisibility(isOwner() ? View.VISIBLE : View.GONE);
        findViewById(R.id.invite_mode_container).setVisibility(
                isOwner() || selfMember.getType() == TeamMemberType.Manager ? View.VISIBLE : View.GONE);
        ActivityTracker.track();
        findViewById(R.id.item_opt_container).setVisibility(View.GONE);

        // Maps each row id to its title string; the loop writes the title into the row's
        // item_title and sets the click listener. Rows not in the layout are skipped by the null
        // check.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(R.id.item_mute, R.string.team_setting_mute_all);
        map.put(R.id.item_only_admin_invite, R.string.team_setting_invite_only_admin);
        map.put(R.id.item_set_admin, R.string.team_setting_set_admin);
        map.put(R.id.item_transfer_owner, R.string.team_setting_transfer_owner);
        ActivityTracker.track();

        for (Integer id : map.keySet()) {
            String title = getString(map.get(id));
            final View item = findViewById(id);
            if (item != null) {
                final TextView titleView = (TextView) item.findViewById(R.id.item_title);
                titleView.setText(title);
                // The mute and invite rows also get this listener, but onClick acts only on
                // set_admin and transfer_owner, so clicks on the other rows do nothing.
                item.setOnClickListener(this);
            }
        }
    }

    private boolean isOwner() {
        return selfMember.getType() == TeamMemberType.Owner;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            // team data changed: refresh the switches
            case 10011:
            case 10018:
            case 10019: {
                // The held team reference is replaced from the cache so that later extension edits
                // start from the current data.
                team = TeamCache.getInstance().getTeam(selfMember.getTid());
                muteSwitch.setChecked(TeamOperations.isMuteEnabled(team));
                pullMsgSwitch.setChecked(TeamOperations.isPullMsgEnabled(team));
                inviteModeSwitch.setChecked(team.getTeamInviteMode() == TeamInviteModeEnum.Manager);
            }
            break;
            // result of the owner change check
            case 2018: {
                // pendingOwnerId was set in onActivityResult before the check was sent. On
                // failure, only the progress dialog shown after confirmation is dismissed.
                CheckChangeOwnerTrans trans = (CheckChangeOwnerTrans) remote.getObject();
                HttpResHintUtils.showHint(TeamSettingActivity.this, trans);
                if (trans.isSuccess()) {
                    TeamOperations.transferOwner(TeamSettingActivity.this, selfMember.getTid(), pendingOwnerId, selfMember.getAccount(), false, true);
                } else {
                    ProgressDialogs.dismiss();
                }
            }
            break;
        }
    }

    @Override
    public void OnChanged(View v, boolean checkState) {

        if (v == muteSwitch) {
            // The existing extension is parsed and merged so its other keys survive, and "type"
            // names the field that changed. Example: {"pullMsg":true} with mute turned on becomes
            // {"pullMsg":true,"mute":true,"type":"mute"}.
            String oldExt = team.getExtension();
            JSONObject ext = TextUtils.isEmpty(oldExt) ? null : JSONObject.parseObject(oldExt);
            if (ext == null) {
                ext = new JSONObject();
            }
            ext.put("mute", checkState);
            ext.put("type", "mute");
            TeamOperations.updateExtension(this, team.getId(), ext.toJSONString());
        } else if (v == inviteModeSwitch) { // 群邀请模式

            final String teamId = selfMember.getTid();
            // Checked maps to Manager and unchecked to All, matching how onCreate and
            // onReceiveRemote read the mode back.
            ProgressDialogs.show(TeamSettingActivity.this, getString(R.string.loading), true);
            NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.InviteMode,
                    checkState ? TeamInviteModeEnum.Manager : TeamInviteModeEnum.All).setCallback(new TeamUpdateCallback(this));
        } else if (v == pullMsgSwitch) {
            // Same merge as for mute, but it sets "pullMsg" and tags the type as "pullMsg".
            String oldExt = team.getExtension();
            JSONObject ext = TextUtils.isEmpty(oldExt) ? null : JSONObject.parseObject(oldExt);
            if (ext == null) {
                ext = new JSONObject();
            }
            ext.put("pullMsg", checkState);
            ext.put("type", "pullMsg");
            TeamOperations.updateExtension(this, team.getId(), ext.toJSONString());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.item_set_admin:
                TeamAdminListActivity.start(TeamSettingActivity.this, selfMember.getTid());
                break;
            case R.id.item_transfer_owner:
                // Request code 1 is the code onActivityResult matches to handle the selected new
                // owner.
                ContactSelectActivity.start(TeamSettingActivity.this, SelectorConfigs.ownerTransferConfig(this.selfMember.getTid()), 1);
                break;
        }
    }

    /**
     * These fields hold the chosen new owner from the selector result until the 2018 check result
     * arrives.
     */
    String pendingOwnerId; // 待转让owner的id
    String pendingOwnerName; // 待转让owner的昵称

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ContactSelectActivity 选人结束
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only the first selected id and name are used, so both cached result lists must be
            // non-empty.
            pendingOwnerId = SelectorResultCache.getResultStrings("RESULT_DATA_ID").get(0);
            pendingOwnerName = SelectorResultCache.getResultStrings("RESULT_DATA_NAME").get(0);

            MessageDialogs.showConfirmDialog(TeamSettingActivity.this, "", "确定将群主交给" + pendingOwnerName + "吗？", true, new MessageDialogs.ConfirmCallback() {
                @Override
                public void doOkAction() {

                    // The id is sent as an integer, so an id that is not numeric throws
                    // NumberFormatException here; the answer comes back through onReceiveRemote.
                    FNHttpClient.checkChangeOwner(Integer.valueOf(pendingOwnerId));
                    ProgressDialogs.show(TeamSettingActivity.this, "", true);
                }

                @Override
                public void doCancelAction() {

                }
            }).show();
        }
    }
}

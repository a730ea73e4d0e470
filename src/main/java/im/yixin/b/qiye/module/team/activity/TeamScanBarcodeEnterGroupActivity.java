/*
 * Shows a team reached through a scanned code and joins it on request. The add button opens a
 * progress dialog and asks the server, through FNHttpClient.checkAddMemberToGroup, whether the
 * user may be added. The 2019 remote carries that check, and success leads to
 * TeamService.applyJoinTeam with a JoinTeamCallback. A 10016 remote carrying a Team then posts a
 * tip message to the team naming the new member and the inviter, opens the team session and closes
 * this page. Remotes are matched by action only; what is not checked.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.module.team.helper.JoinTeamCallback;
import im.yixin.b.qiye.module.team.message.TeamMessageType;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckAddMemberToGroupTrans;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 群扫码邀请页面
 */
public class TeamScanBarcodeEnterGroupActivity extends TActionBarActivity implements View.OnClickListener {

    private TextView nameText;

    private TextView sizeText;

    private String teamId;
    /**
     * Inviter's uid, sent as fromUid in the tip message.
     */
    private String inviterUid;
    private String teamName;
    /**
     * Member count for display only; it defaults to 0 when the extra is missing, giving "共0人".
     */
    private int    size;

    public static void start(Context context, String teamId, String inviterUid, String teamName, int size) {
        Intent intent = new Intent(context, TeamScanBarcodeEnterGroupActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("EXTRA_UID", inviterUid);
        intent.putExtra("EXTRA_TNAME", teamName);
        intent.putExtra("EXTRA_SIZE", size);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_after_scan);
        teamId = getIntent().getStringExtra("EXTRA_TID");
        inviterUid = getIntent().getStringExtra("EXTRA_UID");
        teamName = getIntent().getStringExtra("EXTRA_TNAME");
        size = getIntent().getIntExtra("EXTRA_SIZE", 0);
        nameText = (TextView) findView(R.id.text_name);
        sizeText = (TextView) findView(R.id.text_size);

        findViewById(R.id.add_btn).setOnClickListener(this);
        nameText.setText(teamName);
        sizeText.setText("共" + size + "人");
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2019:
                CheckAddMemberToGroupTrans trans = (CheckAddMemberToGroupTrans) remote.getObject();
                // The server hint is shown for both outcomes.
                HttpResHintUtils.showHint(this, trans);
                if(trans.isSuccess()) {
                    // An empty postscript is sent. The progress dialog stays open on this path and
                    // the 10016 case dismisses it; on failure it is dismissed here.
                    NIMClient.getService(TeamService.class).applyJoinTeam(teamId, "").setCallback(new JoinTeamCallback(this));
                } else {
                    ProgressDialogs.dismiss();
                }
                break;
            case 10016:
                ProgressDialogs.dismiss();
                Team team = (Team) remote.getObject();
                // A null team dismisses the dialog and leaves the user on this page.
                if (team != null) {
                    // 邀请入群成功
                    JSONObject extJson = new JSONObject();
                    extJson.put("addUid",UserSession.getAccount());
                    extJson.put("fromUid",inviterUid);
                    Map<String, Object> json = new HashMap<>(2);
                    json.put("type", TeamMessageType.BARCODE_ADD_TEAM.code);
                    json.put("body", extJson);
                    IMMessage message = MessageBuilder.createTipMessage(teamId, SessionTypeEnum.Team);
                    message.setRemoteExtension(json);
                    // 不计未读数，不推送
                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enableUnreadCount = false;
                    config.enablePush = false;
                    message.setConfig(config);
                    MessageSender.sendMessage(message);
                    //跳转到群聊天界面
                    SessionLauncher.startTeam(this, team.getId());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before the request so it covers the wait until the 2019 remote
        // arrives.
        ProgressDialogs.show(this, getString(R.string.loading), false);
        FNHttpClient.checkAddMemberToGroup(teamId, 1, 0);
    }
}

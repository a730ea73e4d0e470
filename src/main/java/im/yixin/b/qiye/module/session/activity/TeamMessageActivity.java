/*
 * Team chat screen that keeps the message fragment in step with the current team and with the
 * user's own membership. On every resume it takes the team from TeamCache, or asks the cache to
 * fetch it. updateTeam then sets the fragment's team, the title with the member count, the
 * invalid-team tip and the notice, starts a member fetch, and uses the user's role to set whether
 * the fragment observes messages under mute. onReceiveRemote reacts to team updates, member
 * additions and removals, and to being removed or the team being dismissed, by showing a dialog or
 * returning to the main screen. The kicked flag stops the removal paths from jumping to the main
 * screen a second time. backToClass, when given, is opened on back.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.session.SessionConfig;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.session.fragment.TeamMessageFragment;
import im.yixin.qiye.module.session.helper.MentionCache;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊界面
 */

public class TeamMessageActivity extends BaseMessageActivity {

    /**
     * Holds the last team passed to updateTeam and stays null until a team is known. The remote
     * handlers that compare team ids do nothing while it is null.
     */
    private Team team;
    private TeamMessageFragment messageFragment;
    private View invalidTeamTip;

    /**
     * 要返回到的界面，Class类型。用intent来设置启动模式
     */
    private Class<? extends Activity> backToClass;

    /**
     * Used as the team name in the removal dialog, which falls back to the account when it is
     * null.
     */
    public String teamName;

    /**
     * Set once a removal or dismissal event arrives. After that, the member-removed and
     * team-changed handlers no longer start the main screen.
     */
    private boolean kicked = false;

    /**
     * 从历史记录等页面进入时为 true：被移出群后只关闭本页，不回主界面
     */
    private boolean backPathHistory = false;
    /**
     * ***************************************** 启动 *********************************
     */
    public static void launch(Context context, final String account, SessionConfig config) {
        if (context == null) {
            return;
        }
        // The last mention recorded for this session becomes msg_id. With no mentions, no msg_id
        // extra is passed.
        List<String> mentions = MentionCache.getInstance().mentionsBySession.get(account);
        launchWithBackTarget(context, account, config, null,
                ListUtils.isEmpty(mentions)
                        ? null : mentions.get(mentions.size() - 1));
    }

    public static void launchWithBackTarget(Context context, String account,
                                            SessionConfig config, Class<? extends Activity> backToClass, String msgId) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("customization", config);
        // Class is Serializable, so it can travel in the intent, and onCreate reads it back with
        // getSerializableExtra. A null value means plain back behaviour.
        intent.putExtra("backToClass", backToClass);
        if (!TextUtils.isEmpty(msgId)) {
            intent.putExtra("msg_id", msgId);
        }
        intent.setClass(context, TeamMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent(AnalyticsEvents.EventName.IntoTeam, null);

        backToClass = (Class<? extends Activity>) getIntent().getSerializableExtra("backToClass");
        // Defaults to false when the extra is absent, so a removal then goes on to the main
        // screen.
        backPathHistory = getIntent().getBooleanExtra("extra_back_path_history", false);
        invalidTeamTip = findViewById(R.id.invalid_team_tip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackEvent(AnalyticsEvents.EventName.LeaveTeam, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cached team updates the screen at once. Otherwise fetchTeam is called, and the
        // handlers for actions 10006 and 10011 call updateTeam when a team arrives.
        Team t = TeamCache.getInstance().getTeam(account);
        if (t != null) {
            updateTeam(t);
        } else {
            TeamCache.getInstance().fetchTeam(account);
        }
    }

    private void updateTeam(Team t) {
        if (t == null) {
            return;
        }

        team = t;
        // messageFragment is assigned only in createFragment, so updateTeam depends on that having
        // run first.
        messageFragment.team = team;
        // 更新title（人数可能变化了）
        setTitle(team == null ? account : team.getName() + "(" + team.getMemberCount() + "人)");
        teamName = team == null ? account : team.getName();

        // 更新"群已解散"
        invalidTeamTip.setVisibility(team.isMyTeam() ? View.GONE : View.VISIBLE);
        messageFragment.showNotice(team);
        TeamCache.getInstance().fetchMembers(team.getId(), null);

        if (team == null) {
            return;
        }

        // Only a cached own membership changes how messages are observed. A normal member gets the
        // team's mute flag, an owner or manager gets false, and with no cached entry the fragment
        // keeps its current setting.
        TeamMember tm = TeamCache.getInstance().getTeamMember(t.getId(), NimKit.getAccount());
        if (tm != null) {
            if (tm.getType() == TeamMemberType.Normal) {
                messageFragment.observeMessages(TeamOperations.isMuteEnabled(team));
            } else if (tm.getType() == TeamMemberType.Owner || tm.getType() == TeamMemberType.Manager) {
                messageFragment.observeMessages(false);
            }
        }
    }

    // 通知来自观察者
    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }

        if (r.what == 10000) {
            switch (r.action) {
                case 10005:
                    List<TeamMember> members;
                    if (r.getObject() == null) {
                        members = null;
                    } else {
                        members = (List<TeamMember>) r.getObject();
                    }
                    if (members != null) {
                        for (TeamMember member : members) {
                            if (member.getAccount().equals(NimKit.getAccount())) {
                                break;
                            }
                        }
                    }
                    break;
                case 10006:
                    // The instanceof check already rejects null.
                    if (r.getObject() instanceof Team) {
                        Team t = (Team) r.getObject();
                        if (t != null) {
                            updateTeam(t);
                        }
                    }
                    break;
                case 10011:
                    // 在更新的群列表中查找当前群
                    if (r.getObject() instanceof List && team != null) {
                        Team updated = null;
                        for (Team item : (List<Team>) r.getObject()) {
                            if (TextUtils.equals(team.getId(), item.getId())) {
                                updated = item;
                                break;
                            }
                        }
                        if (updated != null) {
                            updateTeam(updated);
                        }
                    }
                    break;
                case 10003:
                    // For what 10000, this resets the view. The action check after the switch also
                    // runs updateFromAddMember for 10003, so both steps happen.
                    messageFragment.resetMessageView();
                    break;

            }
        } else if (r.what == 20000) {
            switch (r.action) {
                case 20006:
                case 20007:
                    // Set for either action before the object and session checks below.
                    kicked = true;
                    if (r == null || !(r.getObject() instanceof String)) {
                        break;
                    }

                    String sessionId = (String) r.getObject();
                    // The dialog appears only for this session and only while the activity is not
                    // finishing.
                    if (isFinishing() || !TextUtils.equals(account, sessionId)) { // 不是该会话或已销毁
                        break;
                    }

                    String name = teamName == null ? account : teamName;
                    // Action 20007 gives the dismissed-by-owner text, and 20006 gives the
                    // removed-by-admin text.
                    String message = (r.action == 20007) ? "群组\"" + name + "\"已被群主解散" : "管理员将您移出了群组\"" + name + "\"";
                    MessageDialogs.showMessageDialog(this, null, message, getString(R.string.iknow), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the screen was opened from history, only this page closes;
                            // otherwise the main screen starts first.
                            if (!backPathHistory) {
                                MainActivity.startWithAppSwitch(TeamMessageActivity.this);
                            }
                            finish();
                        }
                    });
                    break;

            }
        }
        // These checks look at the action alone, whatever the what value is.
        if (r.action == 10003) {
            if (r.getObject() instanceof List) {
                updateFromAddMember((List<TeamMember>) r.getObject());
            }
        } else if (r.action == 10004) {
            // 重新返回主界面
            List<TeamMember> removedMembers = (ArrayList<TeamMember>) r.getObject();
            for (TeamMember member : removedMembers) {
                if (team != null && TextUtils.equals(team.getId(), member.getTid()) && TextUtils.equals(member.getAccount(), NimKit.getAccount())) {
                    if (!kicked) {
                        MainActivity.startWithAppSwitch(this);
                        break;
                    }
                }
            }
        } else if (r.action == 10002) {
            if (r.getObject() instanceof Team) {
                Team changedTeam = (Team) r.getObject();
                // A change to the current team whose creator is the user also leads back to the
                // main screen, again only when kicked is not set.
                if (team != null && TextUtils.equals(team.getId(), changedTeam.getId())
                        && TextUtils.equals(changedTeam.getCreator(), NimKit.getAccount())) {
                    // 重新返回主界面
                    if (!kicked) {
                        MainActivity.startWithAppSwitch(this);
                    }
                }
            }
        }
    }

    /**
     * Refreshes only when the user is among the added members, and reuses the stored team.
     */
    private void updateFromAddMember(List<TeamMember> members) {
        if (containsSelf(members) && this.team != null) {
            updateTeam(this.team);
        }
    }

    @Override
    protected MessageFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The extras may be null; in that case the fragment gets null arguments and no type.
        if (extras != null) {
            extras.putSerializable("type", SessionTypeEnum.Team);
        }
        messageFragment = new TeamMessageFragment();
        messageFragment.setArguments(extras);
        messageFragment.setContainerId(R.id.message_fragment_container);
        return messageFragment;
    }

    /**
     * Returns false for a null or empty list, or when the own account is empty. Otherwise it
     * returns true if any member's account equals the own account.
     */
    private static boolean containsSelf(List<TeamMember> members) {
        if (members == null || members.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return false;
        }

        for (TeamMember item : members) {
            if (TextUtils.equals(item.getAccount(), NimKit.getAccount())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nim_team_message_activity;
    }


    @Override
    public void onBackPressed() {
        // super runs first. When backToClass is set, that activity is started with CLEAR_TOP and
        // SINGLE_TOP, so an existing instance in the task comes forward with the activities above
        // it cleared, and this one finishes.
        super.onBackPressed();
        if (backToClass != null) {
            Intent intent = new Intent();
            intent.setClass(this, backToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}

/*
 * Routes a contact or team id to the matching chat screen and builds the SessionConfig that each
 * screen uses. start checks the id against special cases in a fixed order and falls back to a
 * normal P2P chat, while startTeam opens a team chat. The four configs are created once and kept
 * in static fields, but every getter rebuilds the actions list on each call. As a result, the
 * icons follow the current boss-mode preference, and every holder of a shared config sees its
 * latest list. clearHistory and isRegularAccount are standalone helpers around the message service
 * and the special-account list.
 */
package im.yixin.qiye.module.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileBrowserActivity;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.b.qiye.module.session.actions.InputAction;
import im.yixin.b.qiye.module.session.activity.MessageInfoActivity;
import im.yixin.b.qiye.module.session.activity.SpecailContactMessageActivity;
import im.yixin.b.qiye.module.session.activity.SpecialSessionSettingActivity;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SessionCallbacks;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.team.activity.TeamInfoActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;

public final class SessionLauncher {

    private static SessionConfig defaultConfig;
    private static SessionConfig teamConfig;
    private static SessionConfig createTeamConfig;
    private static SessionConfig aideConfig;

    /**
     * The checks run top to bottom and the first match wins. App-aide accounts, ids "5" and "7",
     * system notice sessions and "10" open the special contact screen with the aide config. Email
     * ids open the inline email list, and the user's own account opens a P2P chat with the
     * create-team config. Any other id opens a P2P chat with the default config, with resume
     * passed through.
     */
    public static void start(Context context, String contactId, boolean resume) {
        if (AppAideHelper.isAppAideAccount(contactId)) {
            SpecailContactMessageActivity.launch(context, contactId, getAideConfig());
            return;
        }
        if (EmailHelper.isEmail(contactId)) {
            InlineEmailListActivity.start(context);
            return;
        }
        if (TextUtils.equals("5", contactId)) {
            SpecailContactMessageActivity.launch(context, contactId, getAideConfig());
            return;
        }
        if (TextUtils.equals("7", contactId)) {
            SpecailContactMessageActivity.launch(context, contactId, getAideConfig());
            return;
        }
        if (RecentHelper.isSelfAccount(contactId)) {
            NimKit.startChatting(context, contactId, SessionTypeEnum.P2P, getCreateTeamConfig(), resume);
            return;
        }
        if (SystemNoticeHelper.isSystemNoticeSession(contactId)) {
            SpecailContactMessageActivity.launch(context, contactId, getAideConfig());
            return;
        }
        if (TextUtils.equals(contactId, "10")) {
            SpecailContactMessageActivity.launch(context, contactId, getAideConfig());
            return;
        }
        NimKit.startChatting(context, contactId, SessionTypeEnum.P2P, getDefaultConfig(), resume);
    }

    public static void startTeam(Context context, String contactId) {
        // The team id is passed to getTeamConfig only when the cloud disk app reports normal
        // status; otherwise null is passed, which leaves out the team file action. Team chats
        // always start with resume false.
        if (AppAideHelper.getAppStatusByUrl("yixinwork://local_actions/clouddisk") == AppAideHelper
                .AppStatus.normal) {
            NimKit.startChatting(context, contactId, SessionTypeEnum.Team,
                    getTeamConfig(contactId), false);
        } else {
            NimKit.startChatting(context, contactId, SessionTypeEnum.Team,
                    getTeamConfig(null), false);
        }

    }

    /**
     * pinned is set only when the instance is first made, while the actions list, a single button
     * that opens MessageInfoActivity, is rebuilt on every call.
     */
    private static SessionConfig getDefaultConfig() {
        if (defaultConfig == null) {
            defaultConfig = new SessionConfig() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }
            };

            defaultConfig.pinned = true;
        }

        ArrayList<SessionConfig.SessionAction> actions = new ArrayList<>();
        SessionConfig.SessionAction action = new SessionConfig.SessionAction() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                MessageInfoActivity.start(context, sessionId);
            }
        };
        // The icon is read from IS_BOSS_MODE on each call, defaulting to false, so a mode switch
        // takes effect the next time a chat is started.
        action.iconRes = FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.drawable.p2p_icon_setting_bossmode :
                R.drawable.p2p_icon_setting;
        actions.add(action);

        defaultConfig.actions = actions;

        return defaultConfig;
    }

    /**
     * Creates the aide config once, with an empty plugin list and pinned set; its single action
     * opens the special session settings screen.
     */
    private static SessionConfig getAideConfig() {
        if (aideConfig == null) {
            aideConfig = new SessionConfig();

            ArrayList<InputAction> actions = new ArrayList<>();
            aideConfig.plugins = actions;

            aideConfig.pinned = true;
        }

        ArrayList<SessionConfig.SessionAction> actions = new ArrayList<SessionConfig.SessionAction>();
        SessionConfig.SessionAction action = new SessionConfig.SessionAction() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                SpecialSessionSettingActivity.launch(context, sessionId);
            }
        };
        action.iconRes = FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.drawable.app_aide_setting_bossmode : R.drawable.app_aide_setting;
        actions.add(action);
        aideConfig.actions = actions;
        return aideConfig;
    }

    /**
     * Used for the user's own P2P session. Besides the settings action, its onActivityResult
     * handles request 4 with RESULT_OK: a "RESULT_EXTRA_REASON_CREATE" reason with a non-empty
     * team id opens that team chat and finishes the current screen. A missing reason, any other
     * reason or an empty team id returns without acting.
     */
    public static SessionConfig getCreateTeamConfig() {
        if (createTeamConfig == null) {
            createTeamConfig = new SessionConfig() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode == 4 &&
                            resultCode == Activity.RESULT_OK) {
                        /**
                         *  默认模式发起群处理
                         */
                        String reason = data.getStringExtra("RESULT_EXTRA_REASON");
                        if (reason == null) {
                            return;
                        }
                        if (reason.equals("RESULT_EXTRA_REASON_CREATE")) {
                            String teamId = data.getStringExtra("RESULET_EXTRA_DATA");
                            if (TextUtils.isEmpty(teamId)) {
                                return;
                            }
                            startTeam(activity, teamId);
                            activity.finish();
                        }

                    }
                }
            };
            createTeamConfig.pinned = true;
        }
        ArrayList<SessionConfig.SessionAction> actions = new ArrayList<SessionConfig.SessionAction>();
        SessionConfig.SessionAction action = new SessionConfig.SessionAction() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                SpecialSessionSettingActivity.launch(context, sessionId);
            }
        };
        action.iconRes = FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.drawable.app_aide_setting_bossmode : R.drawable.app_aide_setting;

        actions.add(action);

        createTeamConfig.actions = actions;
        return createTeamConfig;
    }

    /**
     * teamId receives the team id from startTeam and is used for the TeamCache lookup. Null or
     * empty omits the file action.
     */
    private static SessionConfig getTeamConfig(String teamId) {

        // The shared config's onActivityResult finishes the screen when request 4 returns
        // RESULT_OK with reason DISMISS or QUIT; any other reason, or no reason, leaves the screen
        // open.
        if (teamConfig == null) {
            teamConfig = new SessionConfig() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode == 4 &&
                            resultCode == Activity.RESULT_OK) {
                        /**
                         *  群聊处理解散，退出群事件
                         */
                        String reason = data.getStringExtra("RESULT_EXTRA_REASON");
                        if (reason == null) {
                            return;
                        }
                        boolean finish = reason.equals("RESULT_EXTRA_REASON_DISMISS") ||
                                reason.equals("RESULT_EXTRA_REASON_QUIT");
                        if (finish) {
                            activity.finish();
                        }
                    }
                }
            };

            teamConfig.pinned = true;
        }

        // The list is replaced on each call, so the shared teamConfig always carries the actions
        // for the most recent startTeam call, with the file action first when present.
        ArrayList<SessionConfig.SessionAction> actions = new ArrayList<SessionConfig.SessionAction>();

        if (!TextUtils.isEmpty(teamId)) {
            // 云盘可用时显示群文件入口
            SessionConfig.SessionAction action = new SessionConfig.SessionAction() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    Intent intent = new Intent(context, TeamFileBrowserActivity.class);
                    // Looks up the team captured in teamId, not the sessionId passed to
                    // onClick.
                    intent.putExtra("team", TeamCache.getInstance().getTeam(teamId));
                    context.startActivity(intent);
                }
            };
            action.iconRes = FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.drawable
                    .nim_ic_message_actionbar_team_file_bossmode : R.drawable.nim_ic_message_actionbar_team_file;

            actions.add(action);
        }

        // The team info action looks the team up in TeamCache by session id. A missing team, or
        // one the user is no longer in, shows a toast instead of opening TeamInfoActivity.
        SessionConfig.SessionAction action = new SessionConfig.SessionAction() {
            @Override
            public void onClick(Context context, View view, String sessionId) {

                Team team = TeamCache.getInstance().getTeam(sessionId);
                if (team == null || !team.isMyTeam()) {
                    ToastUtil.showToast(context, R.string.team_invalid_tip);
                    return;
                }
                TeamInfoActivity.start(context, sessionId);
            }
        };
        action.iconRes = FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.drawable.nim_ic_message_actionbar_team_bossmode :
                R.drawable.nim_ic_message_actionbar_team;
        actions.add(action);
        teamConfig.actions = actions;

        return teamConfig;
    }

    public static void clearHistory(String sessionId, SessionTypeEnum type) {
        // History is cleared through the NIM message service first, and then every listener
        // registered in SessionCallbacks is told, in list order.
        NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, type);
        for (SessionCallbacks.Listener listener : SessionCallbacks.getInstance().listeners) {
            listener.onHistoryCleared();
        }
    }

    /**
     * Returns true for any id that SpecialContactEnum does not report as special.
     */
    public static boolean isRegularAccount(String sessionId) {
        return !SpecialContactEnum.isSpecialAccount(sessionId);
    }
}

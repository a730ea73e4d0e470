/*
 * Starts a phone meeting from a chat's plus menu. onClick requires a bound mobile and country code
 * 86, then passes the call-state guard. Only then does it open the group phone meeting screen with
 * the session id and the cached team name for that id.
 */
package im.yixin.b.qiye.module.session.actions;

import android.text.TextUtils;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.telemeeting.TelNowDialogHelp;
import im.yixin.b.qiye.module.telemeeting.TelNowsInGroupActivity;
import im.yixin.qiye.R;

public final class PhoneMeetingAction extends InputAction {

    /**
     * The session comes in through the constructor, so onClick can use it at once.
     */
    public PhoneMeetingAction(SessionContext ctx) {
        super(R.drawable.message_action_call_selector, R.string.input_phone_meeting);
        this.session = ctx;
    }

    @Override
    public final void onClick() {
        // Order matters: the bound mobile is checked, then country code "86". Both dialogs appear
        // before, and regardless of, the call-state guard.
        if (TextUtils.isEmpty(UserSession.getBindMobile())) {
            TelNowDialogHelp.showUnusable(session.activity);
            return;
        } else if (!"86".equals(UserSession.getCountryCode())) {
            TelNowDialogHelp.showUnBind(session.activity);
            return;
        }

        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        // The session id doubles as the team id for the cached name lookup.
        TelNowsInGroupActivity.start(session.activity, session.sessionId, TeamCache.getInstance().getTeamName(session.sessionId));

    }


}

/*
 * Carries the activity, session id, session type and input-panel callback for one session, stored
 * unchecked by the constructor.
 */
package im.yixin.b.qiye.module.session.input;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class SessionContext {
    public final Activity         activity;
    public final String           sessionId;
    public final SessionTypeEnum  sessionType;
    public final InputPanelCallback inputPanelCallback;
    /**
     * The only non-final field; it starts false and any holder can flip it after construction.
     */
    public       boolean            locked = false;

    public SessionContext(Activity activity, String sessionId, SessionTypeEnum sessionType, InputPanelCallback inputPanel) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.inputPanelCallback = inputPanel;
    }
}

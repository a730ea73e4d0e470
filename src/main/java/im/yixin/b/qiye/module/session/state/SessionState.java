/*
 * Per-session state: the unread count and pending flag are volatile for reads across threads; the
 * other fields are not.
 */
package im.yixin.b.qiye.module.session.state;

import im.yixin.b.qiye.module.session.input.SessionContext;

/**
 * 会话状态
 */
public final class SessionState {
    public volatile int unreadCount;
    public volatile boolean pending;
    public boolean expanded;
    public ReplyPanel panel;
    public SessionContext session;
}

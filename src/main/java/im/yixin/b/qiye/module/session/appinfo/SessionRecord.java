/*
 * Plain data holder pairing a session's display name with the time it was last active.
 */
package im.yixin.b.qiye.module.session.appinfo;

public final class SessionRecord {
    /**
     * 最后活动时间
     */
    public long lastActiveTime ;
    /**
     * 会话姓名
     */
    public String sessionName ;

}

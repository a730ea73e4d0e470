/*
 * Plain holder for one persisted urge: the urged session id, the urge message's time and its uuid.
 */
package im.yixin.b.qiye.module.session.urge;

public final class UrgeRecord {
    public String sessionId;
    public long    time;
    public String uuid;
}

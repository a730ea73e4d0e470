/*
 * Holds a long sessionId and an int status in a Serializable bean.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetBusyReqInfo implements Serializable {

    private long sessionId;
    private int status;

    /**
     * Builds a new instance on each call and sets both fields directly, e.g. genInstance(5L, 1)
     * yields sessionId 5 and status 1.
     */
    public static SetBusyReqInfo genInstance(long sessionId, int status) {
        SetBusyReqInfo info = new SetBusyReqInfo();
        info.sessionId = sessionId;
        info.status = status;
        return info;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

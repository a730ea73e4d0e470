/*
 * Holds a long gid, a long lastCreateTime and an int limit in a Serializable bean; all three are
 * primitives, so each reads 0 until its setter runs.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelGetNowListReqInfo implements Serializable {

    private long gid;
    private long lastCreateTime;
    private int limit;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getLastCreateTime() {
        return lastCreateTime;
    }

    public void setLastCreateTime(long lastCreateTime) {
        this.lastCreateTime = lastCreateTime;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}

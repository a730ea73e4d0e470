/*
 * Holds a long time and an int pageSize in a Serializable bean; both are primitives and read 0
 * until their setters run.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TelHistoryReqInfo implements Serializable {

    private long time;
    private int pageSize;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

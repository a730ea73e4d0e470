/*
 * Holds two boxed Long values, time and uid, each null until its setter stores a value.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetUserFeedListReqInfo implements Serializable {

    private Long time;
    private Long uid;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}

/*
 * Serializable notification that a call was redialed and answered. It identifies the call only by
 * its long id.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

/**
 * 摘要：重拨接听通知
 */
public class TelRecreateNowReqInfo implements Serializable {

    private static final long serialVersionUID = -1300806466664531660L;

    private long nowId;
    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }
}

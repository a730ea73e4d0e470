/*
 * Serializable request that reports the end of a voice call and carries only that call's long id.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

/**
 * 摘要：语音通话结束通知
 */
public class TelEndNowReqInfo implements Serializable {

    private static final long serialVersionUID = -4350027603285270731L;

    private long nowId;//本次通话id
    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }
}

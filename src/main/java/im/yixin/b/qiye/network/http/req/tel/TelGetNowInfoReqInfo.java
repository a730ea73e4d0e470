/*
 * Serializable request parameters for fetching phone meeting data: the current call id, plus the
 * previous call's id and start time for checking. All three values are primitive longs, so any
 * value left unset is sent as zero.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

//获取电话会议数据入参
public class TelGetNowInfoReqInfo implements Serializable {

    private static final long serialVersionUID = -1607692601598114689L;

    private long lastCallId;//上次通话id-校验
    private long nowId;//本次通话id
    private long lastCallStartTime;//上次通话时间

    public long getLastCallId() {
        return lastCallId;
    }

    public void setLastCallId(long lastCallId) {
        this.lastCallId = lastCallId;
    }

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getLastCallStartTime() {
        return lastCallStartTime;
    }

    public void setLastCallStartTime(long lastCallStartTime) {
        this.lastCallStartTime = lastCallStartTime;
    }
}

/*
 * Serializable request that switches mute for everyone in the meeting identified by nowId. The
 * mute field takes CLOSE_MUTE (0) or OPEN_MUTE (1), and an unset value reads as 0.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

/**
 *  摘要：全员静音接口
 */
public class TelAllMuteReqInfo implements Serializable {

    public static final int CLOSE_MUTE = 0;//取消全员静音
    public static final int OPEN_MUTE = 1;//开启全员静音

    private long nowId;
    private int mute;

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }
}

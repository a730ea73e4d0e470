/*
 * Holds the push that warns a telephone meeting is ending, with appKey, a long timetag and a
 * TelBookConferenceResInfo payload. Its fields match PushTelCallerChangeMsg and
 * PushTelStartNotifyMsg one for one, so only the class tells the three events apart.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

import java.io.Serializable;

/**
 * 电话会议结束报警
 */
public class PushTelEndNotifyMsg implements Serializable {
    private String appKey;
    private long   timetag;
    private TelBookConferenceResInfo data;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public TelBookConferenceResInfo getData() {
        return data;
    }

    public void setData(TelBookConferenceResInfo data) {
        this.data = data;
    }
    
}

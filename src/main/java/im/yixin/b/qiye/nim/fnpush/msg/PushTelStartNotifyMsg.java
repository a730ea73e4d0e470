/*
 * Holds the push sent when a member joins a telephone meeting: appKey, a long timetag and one
 * TelBookConferenceResInfo payload. PushTelStartMsg carries a list of entries and a client field,
 * while this message carries a single entry and no client.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

import java.io.Serializable;

/**
 * 电话会议成员加入推送
 */
public class PushTelStartNotifyMsg implements Serializable {
    private String appKey;
    private long timetag;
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

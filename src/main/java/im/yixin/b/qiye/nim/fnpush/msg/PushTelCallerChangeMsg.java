/*
 * Holds the push sent when the calling-out number of a telephone meeting changes: appKey, a
 * numeric timetag and a TelBookConferenceResInfo payload, each behind a getter and setter. Here
 * timetag is a long, while the NowTel messages hold it as a String, so the same key is typed
 * differently across these message classes.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

import java.io.Serializable;

/**
 * 呼出号码变更
 */
public class PushTelCallerChangeMsg implements Serializable {
    private static final long serialVersionUID = 3018950900058625736L;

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

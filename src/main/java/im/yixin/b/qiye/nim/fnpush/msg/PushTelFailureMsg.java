/*
 * Holds the push sent when starting a telephone meeting fails: appKey, an int client, a long
 * timetag and a PushTelFailureData payload, stored and returned exactly as given.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 电话会议发起失败的推送
 */
public class PushTelFailureMsg implements Serializable {
    private static final long serialVersionUID = 150823493728151141L;

    private String appKey;
    /**
     * An int code that stays 0 until set; this class gives no meaning to its values.
     */
    private int    client;
    private long   timetag;
    private PushTelFailureData data;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public PushTelFailureData getData() {
        return data;
    }

    public void setData(PushTelFailureData data) {
        this.data = data;
    }

}

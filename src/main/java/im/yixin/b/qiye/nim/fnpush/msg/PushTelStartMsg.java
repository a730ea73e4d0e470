/*
 * Holds the push sent once the server has connected the meeting parties, wrapping appKey, an int
 * client, a long timetag and a PushTelStartData payload. The party details sit one level down, in
 * the list that PushTelStartData holds, so readers go through getData().getList() and must allow
 * for either step to be null.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 电话会议会议接通的推送，服务器端接通与会方信息后，推送该消息。
 */
public class PushTelStartMsg implements Serializable {
    private static final long serialVersionUID = 663189692475412938L;
    private String     appKey;
    private int        client;
    private long       timetag;
    private PushTelStartData data;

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

    public PushTelStartData getData() {
        return data;
    }

    public void setData(PushTelStartData data) {
        this.data = data;
    }


}

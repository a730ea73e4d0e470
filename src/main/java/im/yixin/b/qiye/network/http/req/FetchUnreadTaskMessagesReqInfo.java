/*
 * Request body for fetching unread task messages: a long timetag, which is 0 when unset, and a mac
 * value string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchUnreadTaskMessagesReqInfo implements Serializable {

    private long timetag;
    private String mac;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}

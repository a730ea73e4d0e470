/*
 * Request body for fetching special-contact messages: the user's long uid, a mac value and an int
 * isActive flag. The numeric fields default to 0 when never set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchSpecialContactMessageReqInfo implements Serializable {

    private long uid;
    private String mac;
    private int isActive;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}

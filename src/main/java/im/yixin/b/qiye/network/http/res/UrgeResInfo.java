/*
 * Holds a uid string and an int status, each stored and returned unchanged; status reads 0 when it
 * was never set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class UrgeResInfo implements Serializable {

    private String toUid;
    private int status;

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

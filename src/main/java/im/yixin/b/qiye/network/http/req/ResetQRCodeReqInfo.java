/*
 * Holds one tid string; getTid returns null until setTid stores a value.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ResetQRCodeReqInfo implements Serializable {

    private String tid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}

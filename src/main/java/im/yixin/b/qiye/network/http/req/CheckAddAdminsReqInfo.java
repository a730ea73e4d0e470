/*
 * Request body for checking an admin addition: the number of admins and the tid string, with plain
 * accessors.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckAddAdminsReqInfo implements Serializable {

    private int count;
    private String tid;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}

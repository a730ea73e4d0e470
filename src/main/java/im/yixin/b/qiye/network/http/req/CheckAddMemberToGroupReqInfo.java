/*
 * Request body for checking an addition of members to a group: the tid string, the number of
 * members and an integer type. The int fields stay 0 when never set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckAddMemberToGroupReqInfo implements Serializable {

    private String tid;
    private int count;
    private int type;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

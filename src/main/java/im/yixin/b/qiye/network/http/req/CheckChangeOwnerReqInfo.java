/*
 * Request body for checking an ownership change; it holds only the int id of the new owner.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckChangeOwnerReqInfo implements Serializable {

    private int toUserId;

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }
}

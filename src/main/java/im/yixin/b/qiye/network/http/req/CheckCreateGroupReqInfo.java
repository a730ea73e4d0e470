/*
 * Request body for checking a group creation; it holds only the member count as an int.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckCreateGroupReqInfo implements Serializable {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

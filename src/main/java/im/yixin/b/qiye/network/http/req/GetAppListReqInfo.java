/*
 * Request body for fetching the app list: the user id as a string and an int position, which is 0
 * when unset.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetAppListReqInfo implements Serializable {

    private String userId;
    private int position;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

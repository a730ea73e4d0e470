/*
 * Request body asking for a user's bound email; it holds only the user id string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetBindEmailReqInfo implements Serializable {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

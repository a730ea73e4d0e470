/*
 * Request body for fetching unread feedback; the user id is a boxed Long and may be left null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetFeedbackUnreadReqInfo implements Serializable {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}

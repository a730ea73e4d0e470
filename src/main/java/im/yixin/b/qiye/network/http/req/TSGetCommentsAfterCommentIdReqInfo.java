/*
 * Holds a single commentId as a boxed Long, which stays null until setCommentId runs.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetCommentsAfterCommentIdReqInfo implements Serializable {

    private Long commentId;

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }
}

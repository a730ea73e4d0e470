/*
 * Request body for deleting a task comment: the comment's id together with the id of the task it
 * belongs to, both longs.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteTaskCommentReqInfo implements Serializable {

    private long taskId;
    private long commentId;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}

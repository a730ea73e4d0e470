/*
 * Request body for posting a comment on a task: the task's long id and the comment text, held as
 * plain properties with getters and setters.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class AddTaskCommentReqInfo implements Serializable {

    private long taskId;
    private String commentContent;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}

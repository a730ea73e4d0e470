/*
 * Holds one comment as plain serializable data: its id, the to-do it belongs to, the writer's user
 * id, the text and the creation time. CommentViewHolder reads the writer and time to build a row.
 */
package im.yixin.b.qiye.module.todo.data;

import java.io.Serializable;

/**
 * A comment on a to-do: who wrote it, what and when.
 */
public class Comment implements Serializable {

    /**
     * A fixed id keeps earlier serialized comments readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private long taskId;
    /**
     * The writer's user id, looked up as a string in the contacts cache to get the shown name.
     */
    private long uid;
    private String content;
    /**
     * Read as epoch milliseconds by Helper.getTime.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

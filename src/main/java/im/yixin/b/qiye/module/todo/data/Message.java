/*
 * Records one unread to-do message: its id, the task it concerns and its type. getMessageType
 * turns a comment flag into the matching type constant.
 */
package im.yixin.b.qiye.module.todo.data;

import java.io.Serializable;

/**
 * An unread to-do message: a change of a task (type 1) or a comment on it (type 2).
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_TASK = 1;
    public static final int TYPE_COMMENT = 2;

    private long id;
    private long taskId;
    /**
     * Meant to hold TYPE_TASK or TYPE_COMMENT, but the setter accepts any int.
     */
    private int type;

    /**
     * true gives TYPE_COMMENT (2), false gives TYPE_TASK (1).
     */
    public static int getMessageType(boolean comment) {
        return comment ? TYPE_COMMENT : TYPE_TASK;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

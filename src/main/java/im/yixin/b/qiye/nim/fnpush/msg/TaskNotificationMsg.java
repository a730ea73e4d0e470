/*
 * Bound for cmd 7036; taskId is a long that reads 0 when missing and content reads null, and
 * nothing here checks that the id is set.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 任务提醒的推送，整体交给提醒管理
 */
public class TaskNotificationMsg implements Serializable {
    private long taskId;
    private String content;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Request body for fetching one task's comments: the task id, a timetag and a pullUp flag. When
 * unset, the timetag is 0 and pullUp is false.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchTaskCommentReqInfo implements Serializable {

    private long taskId;
    private long timetag;
    private boolean pullUp;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public boolean isPullUp() {
        return pullUp;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }
}

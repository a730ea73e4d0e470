package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.todo.data.Task;
import java.io.Serializable;
import java.util.List;

public class FetchTasksResInfo implements Serializable {

    /**
     * Zero until set, since a long field defaults to 0.
     */
    private long timetag;
    private List<Task> tasks;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }
}

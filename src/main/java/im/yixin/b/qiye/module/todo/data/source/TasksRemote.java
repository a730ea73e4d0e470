package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

/**
 * The task server calls of the to-do screens; answers come back to TasksManager.
 */
public class TasksRemote {

    /**
     * Fetches the tasks changed since the last fetch.
     */
    public static FNHttpsTrans getTasks() {
        return FNHttpClient.fetchTasks();
    }

    public static FNHttpsTrans deleteTask(long taskId) {
        return FNHttpClient.deleteTask(taskId);
    }
}

/*
 * Caches the user's tasks in an id-keyed map that changes only when onHttpsComplete applies a
 * successful server answer. Fetch answers are merged into the map rather than replacing it, and
 * each one stores its timetag in preferences. Single-field changes (alarm, status, labels) patch
 * the cached task in place from the request values. Reads return one task or a copied list, all
 * under this instance's lock.
 */
package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.req.DeleteTaskReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTasksResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's to-dos, kept up to date from the task server's answers.
 */
public class TasksManager {

    private static final TasksManager INSTANCE = new TasksManager();

    private final Map<Long, Task> tasks = new LinkedHashMap<>();

    public static TasksManager getInstance() {
        return INSTANCE;
    }

    /**
     * After login: the tasks are fetched again from the start.
     */
    public void buildCache() {
        // The timetag is reset to 0 before the fetch is started; the map is not cleared here, so
        // old entries stay until answers overwrite them.
        FNPreferences.TODO_TASKS_TIMETAG.put(0L);
        TasksRemote.getTasks();
    }

    public synchronized void clear() {
        tasks.clear();
    }

    public synchronized Task getTask(long id) {
        return tasks.get(id);
    }

    public synchronized boolean isTaskExist(long id) {
        return tasks.containsKey(id);
    }

    /**
     * A new list lets callers loop without holding this lock, but the Task objects are shared, so
     * the in-place patches made in onHttpsComplete show through them.
     */
    public synchronized List<Task> getTasks() {
        return new ArrayList<>(tasks.values());
    }

    /**
     * Applies a successful answer: fetched tasks (2131), a changed task (2132), a deleted task
     * (2133), and a task's alarm (2137), status (2138) or label (2139).
     */
    public synchronized void onHttpsComplete(FNHttpsTrans trans) {
        if (trans == null || !trans.isSuccess()) {
            return;
        }
        switch (trans.getAction()) {
            case 2131: {
                FetchTasksResInfo res = (FetchTasksResInfo) trans.getResData();
                // Each fetched task replaces the entry with its id; tasks absent from the answer
                // stay, so a fetch never removes a task.
                if (res.getTasks() != null) {
                    for (Task task : res.getTasks()) {
                        tasks.put(task.getId(), task);
                    }
                }
                // The timetag is stored even when the answer carried no task list.
                FNPreferences.TODO_TASKS_TIMETAG.put(res.getTimetag());
                break;
            }
            case 2132: {
                Task task = (Task) trans.getResData();
                if (task != null) {
                    tasks.put(task.getId(), task);
                }
                break;
            }
            case 2133:
                // The deleted id is read from the request, not from the answer; an unknown id
                // changes nothing.
                tasks.remove(((DeleteTaskReqInfo) trans.getReqData()).getId());
                break;
            case 2137: {
                // Alarm, status and labels are copied from what was sent onto the cached task; a
                // task not in the cache is ignored rather than added.
                SetTaskAlarmReqInfo req = (SetTaskAlarmReqInfo) trans.getReqData();
                Task task = tasks.get(req.getId());
                if (task != null) {
                    task.setAlarmTime(req.getTimetag());
                }
                break;
            }
            case 2138: {
                SetTaskStatusReqInfo req = (SetTaskStatusReqInfo) trans.getReqData();
                Task task = tasks.get(req.getId());
                if (task != null) {
                    task.setStatus(req.getStatus());
                }
                break;
            }
            case 2139: {
                SetTaskLabelsReqInfo req = (SetTaskLabelsReqInfo) trans.getReqData();
                Task task = tasks.get(req.getId());
                if (task != null) {
                    task.setLabelIds(req.getLabelIds());
                }
                break;
            }
            default:
                break;
        }
    }
}

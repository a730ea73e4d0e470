/*
 * Tracks the set of running tasks in one process-wide instance, so they can be stopped
 * individually or all at once. Every access to the set goes through a synchronized method, so the
 * instance lock guards it. Tasks must be added with manageTask and dropped with removeTask,
 * because stopping a single task leaves it in the set.
 */
package im.yixin.b.qiye.module.clouddisk.task;

import im.yixin.b.qiye.common.log.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 请求任务管理者
 *
 */
public class RequestManager {

    private final static String TAG = RequestManager.class.getSimpleName();

    private static volatile RequestManager sRequestManager;

    private Set<IManageableTask> runningTask;

    private RequestManager() {
        runningTask = new HashSet<>();
    }

    /**
     * Uses double-checked locking: the volatile field makes a fully built instance visible to
     * other threads, and the second null check stops two threads from each creating one.
     */
    public static RequestManager getInstance() {
        if (sRequestManager == null) {
            synchronized (RequestManager.class) {
                if (sRequestManager == null)
                    sRequestManager = new RequestManager();
            }
        }
        return sRequestManager;
    }

    public synchronized void manageTask(IManageableTask task) {
        runningTask.add(task);
        LogUtil.logInfo(TAG, "One task added, total task size is " + runningTask.size());
    }

    public synchronized void removeTask(IManageableTask task) {
        runningTask.remove(task);
        LogUtil.logInfo(TAG, "One task removed, total task size is " + runningTask.size());
    }

    /**
     * Only calls stop; the task stays in the set, and the logged size includes it, until
     * removeTask is called.
     */
    public synchronized void stopTask(IManageableTask task) {
        task.stop();
        LogUtil.logInfo(TAG, "One task stopped, total task size is " + runningTask.size());
    }

    /**
     * Stops each task and then removes it through the iterator, which avoids a
     * ConcurrentModificationException and leaves the set empty; the boolean from stop is ignored.
     */
    public synchronized void stopAll() {
        Iterator<IManageableTask> iterator = runningTask.iterator();
        while (iterator.hasNext()) {
            iterator.next().stop();
            iterator.remove();
        }
    }
}

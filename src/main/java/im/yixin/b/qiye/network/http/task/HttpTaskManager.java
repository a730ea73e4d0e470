/*
 * Singleton that starts HTTP tasks and tracks them while they run, keyed by the key of each task's
 * trans. reqHttpTask has HttpTaskFactory create a task, registers it, and runs doRun on the shared
 * fixed executor. When a task submits, onSubmit dispatches its trans through RemoteSender only if
 * the key is still registered, and unregisters it at the same moment. removeTask, cancelTaskForKey
 * and cancelAllTask unregister tasks, so a result arriving after any of them is not dispatched.
 * Every access to the map is synchronized on the map.
 */
package im.yixin.b.qiye.network.http.task;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.network.http.HttpTaskFactory;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.HashMap;
import java.util.Map;

/*管理HTTP TASK*/
public class HttpTaskManager implements HttpTask.IStateListener {
    /**
     * Guarded by synchronizing on the map itself. A task registered under a key that is already
     * present replaces the earlier entry, and whichever of them submits first under that key is
     * the one dispatched.
     */
    private HashMap<String, HttpTask> mTasks = new HashMap<>();

    /**
     * The nested holder class is loaded only when getInstance first reads it, so the instance is
     * created lazily, and class initialization makes that creation thread-safe.
     */
    private static class Hoder {
        public static HttpTaskManager instance = new HttpTaskManager();
    }

    public static HttpTaskManager getInstance() {
        return Hoder.instance;
    }

    public HttpTask reqHttpTask(final HttpTrans trans) {
        HttpTask htask = HttpTaskFactory.create(trans);
        _reqHttp(htask);
        return htask;
    }

    private void _reqHttp(final HttpTask task) {
        task.setStateListener(this);
        // The task is registered before the runnable is queued, so even a task that finishes at
        // once finds its key in onSubmit and gets dispatched.
        synchronized (mTasks) {
            mTasks.put(task.getKey(), task);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                task.doRun();
            }
        };
        ExecutorManager.getInstance().fixedExecutor.execute(runnable);

    }

    @Override
    public void onSubmit(final HttpTrans trans) {
        if(trans == null){
            return;
        }
        synchronized (mTasks) {
            if (mTasks.containsKey(trans.getKey())) {
                mTasks.remove(trans.getKey());
                RemoteSender.dispatch(trans.toRemote(), trans.needPreDo());
            }
        }
    }

    /**
     * Unregisters without dispatching. submitForBg uses this when a failed request is kept for a
     * later resend.
     */
    public void removeTask(final HttpTrans trans) {
        synchronized (mTasks) {
            if (trans == null) {
                return;
            }
            if (mTasks != null&& mTasks.containsKey(trans.getKey())) {
                mTasks.remove(trans.getKey());
            }
        }
    }

    /*根据key来取消taks*/
    public void cancelTaskForKey(final HttpTrans trans) {
        synchronized (mTasks) {
            if (trans == null) {
                return;
            }
            if (mTasks != null && mTasks.containsKey(trans.getKey())) {
                // The task is removed before cancel() runs, so any submit it makes later finds no
                // key and dispatches nothing.
                HttpTask t = mTasks.remove(trans.getKey());
                t.cancel();
            }

        }
    }

    /**
     * Every task is cancelled while the lock is held, and then the map is cleared, so results that
     * arrive afterwards are dropped by onSubmit.
     */
    public void cancelAllTask() {
        synchronized (mTasks) {
                for (Map.Entry<String, HttpTask> entry : mTasks.entrySet()) {
                    HttpTask htask = entry.getValue();
                    htask.cancel();
                }
                mTasks.clear();

        }
    }


}

/*
 * Wraps one ThreadPoolExecutor that subclass constructors create via initPool or initCachedPool;
 * execute and clearQueue do nothing until then.
 */
package im.yixin.b.qiye.common.executor.base;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper extends ExecutorBase {
    protected ThreadPoolExecutor executor;

    public ThreadPoolHelper() {
    }

    public final void initPool(int poolSize, long keepAliveTime) {
        // Core and max both equal poolSize; the unbounded queue holds extra tasks in FIFO order.
        executor = new ThreadPoolExecutor(poolSize, poolSize, keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public final void initCachedPool() {
        // No core threads and a SynchronousQueue: each task gets an idle or new thread, and idle
        // threads end after 60 seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public final void execute(Runnable runnable) {
        if (this.executor != null) {
            if(executor.isShutdown()) {
                executor.prestartAllCoreThreads();
            }
            this.executor.execute(runnable);
        }
    }

    public final void clearQueue() {
        if (this.executor != null) {
            // Walks a copy so removals don't disturb the queue being iterated.
            for (Runnable runnable : new ArrayList<>(this.executor.getQueue())) {
                this.executor.remove(runnable);
            }
        }

    }
}

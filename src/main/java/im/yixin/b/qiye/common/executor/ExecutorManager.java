/*
 * Bundles three shared pools, a cached, a single-thread and a five-thread pool, created together
 * in one process-wide instance.
 */
package im.yixin.b.qiye.common.executor;

public final class ExecutorManager {
    public CachedExecutor cachedExecutor;

    public SingleExecutor singleExecutor;

    public FixedPoolExecutor fixedExecutor;

    /**
     * Its static field is built when this holder first loads, so both getInstance methods return
     * the same instance.
     */
    public static final class InstanceHolder {
        private static ExecutorManager instance = new ExecutorManager();

        public static ExecutorManager getInstance() {
            return InstanceHolder.instance;
        }
    }

    public static ExecutorManager getInstance() {
        return InstanceHolder.instance;
    }

    private ExecutorManager() {
        cachedExecutor = new CachedExecutor();
        singleExecutor = new SingleExecutor();
        fixedExecutor = new FixedPoolExecutor();
    }

    /**
     * Drops only tasks still waiting in the queues; running tasks continue.
     */
    public final void clearQueues() {
        if (singleExecutor != null) {
            singleExecutor.clearQueue();
        }

        if (fixedExecutor != null) {
            fixedExecutor.clearQueue();
        }

        if (cachedExecutor != null) {
            cachedExecutor.clearQueue();
        }
    }
}

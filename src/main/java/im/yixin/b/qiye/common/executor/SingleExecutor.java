/*
 * One-thread pool, so queued tasks run one at a time in submission order.
 */
package im.yixin.b.qiye.common.executor;

import im.yixin.b.qiye.common.executor.base.ThreadPoolHelper;

public final class SingleExecutor extends ThreadPoolHelper {
    public SingleExecutor() {
        initPool(1, 0L);
    }
}

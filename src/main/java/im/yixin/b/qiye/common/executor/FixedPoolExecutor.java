/*
 * Pool of five threads sharing one unbounded FIFO task queue.
 */
package im.yixin.b.qiye.common.executor;

import im.yixin.b.qiye.common.executor.base.ThreadPoolHelper;

public final class FixedPoolExecutor extends ThreadPoolHelper {
    public FixedPoolExecutor() {
        initPool(5, 10 * 1000);
    }
}

/*
 * Thread pool that creates threads on demand and ends those idle for 60 seconds.
 */
package im.yixin.b.qiye.common.executor;

import im.yixin.b.qiye.common.executor.base.ThreadPoolHelper;

public final class CachedExecutor extends ThreadPoolHelper {
    public CachedExecutor() {
        initCachedPool();
    }
}

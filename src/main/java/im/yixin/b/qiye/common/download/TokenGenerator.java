/*
 * Hands out ids "T1", "T2" and so on from one atomic counter, so concurrent calls get distinct
 * values.
 */
package im.yixin.b.qiye.common.download;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务令牌生成器
 */
public final class TokenGenerator {

    private static AtomicInteger counter = new AtomicInteger(0);

    public static String next() {
        return ("T" + counter.incrementAndGet());
    }
}

// Stand-in for the Huawei update SDK's buffer pool (com.huawei.updatesdk, not served by any
// registry): hands out 4 KiB read buffers and keeps returned ones for reuse.
package com.huawei.updatesdk.sdk.http;

import java.util.ArrayDeque;

public final class ByteArrayPool {
    private static final int BUF_SIZE = 4096;
    private static final ByteArrayPool INSTANCE = new ByteArrayPool();
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public static ByteArrayPool getInstance() {
        return INSTANCE;
    }

    public synchronized byte[] getBuf() {
        byte[] buf = free.poll();
        return buf != null ? buf : new byte[BUF_SIZE];
    }

    public synchronized void returnBuf(byte[] buf) {
        if (buf != null && buf.length == BUF_SIZE) {
            free.push(buf);
        }
    }
}

// Stand-in for the Huawei update SDK's growing byte buffer (com.huawei.updatesdk, not served by any
// registry): collects the bytes that HttpClient reads and gives them back as a UTF-8 string.
package com.huawei.updatesdk.sdk.base.util;

import java.io.UnsupportedEncodingException;

public final class ByteAccumulator {
    /** Number of bytes held so far. */
    public int size;
    private byte[] data = new byte[1024];

    public void append(byte[] bytes, int length) {
        if (size + length > data.length) {
            byte[] grown = new byte[Math.max(data.length * 2, size + length)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        System.arraycopy(bytes, 0, data, size, length);
        size += length;
    }

    public String asString() {
        try {
            return new String(data, 0, size, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, size);
        }
    }
}

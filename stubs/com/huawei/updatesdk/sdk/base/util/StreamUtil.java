// Stand-in for the Huawei update SDK's stream helper (com.huawei.updatesdk, not served by any
// registry): closes a stream quietly.
package com.huawei.updatesdk.sdk.base.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtil {
    private StreamUtil() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is finished with either way
        }
    }
}

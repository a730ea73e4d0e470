/*
 * Copies a stream into memory with 4 KiB reads until read returns -1; toString decodes those bytes
 * as UTF-8.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole response stream. A null stream reads as empty.
 */
public class IOUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        // The stream is read to its end but not closed here, so the caller still owns it.
        byte[] buf = new byte[4096];
        int n;
        // Only the n bytes actually read are written, so a short final read adds no stale buffer
        // bytes.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String toString(InputStream in) throws IOException {
        return new String(toByteArray(in), "utf-8");
    }
}

/*
 * Decodes the whole Base64 text of a stream and writes the decoded bytes to another stream.
 */
package im.yixin.b.qiye.common.util.codec;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Decoder implements Decoder {

    @Override
    public void decodeBuffer(InputStream in, OutputStream out) throws IOException {
        // All input is buffered in memory first, since the text is decoded in one call; neither
        // stream is closed here.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        try {
            out.write(Base64.decode(text.toByteArray(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            // Malformed text surfaces as IOException, the one checked failure the Decoder contract
            // declares.
            throw new IOException("bad base64 text", e);
        }
    }
}

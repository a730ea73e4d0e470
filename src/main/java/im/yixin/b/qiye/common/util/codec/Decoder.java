package im.yixin.b.qiye.common.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the text read from a stream and writes the decoded bytes.
 */
public interface Decoder {
    void decodeBuffer(InputStream in, OutputStream out) throws IOException;
}

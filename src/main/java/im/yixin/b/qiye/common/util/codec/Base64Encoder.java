package im.yixin.b.qiye.common.util.codec;

import android.util.Base64;

public class Base64Encoder {

    /** The Base64 text of the bytes, on one line. */
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

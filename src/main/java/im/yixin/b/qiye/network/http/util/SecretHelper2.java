package im.yixin.b.qiye.network.http.util;

import android.util.Base64;

import im.yixin.b.qiye.common.log.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES decryption of replies to signed GET requests (web apps, QR links). Same cipher as
 * {@link SecretHelper}, but the Base64 text is read with android.util.Base64 (line breaks and
 * surrounding white space are ignored).
 */
public class SecretHelper2 {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String DES = "DES";

    public static String decrypt(String key, String src) {
        if (key == null || src == null) {
            LogUtil.logBaseInfo("param error: key or src is null");
            return null;
        }
        if (key.length() != 8) {
            LogUtil.logBaseInfo("key length is not 8");
            return null;
        }
        try {
            byte[] decodeBytes = Base64.decode(src.trim(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), DES));
            return new String(cipher.doFinal(decodeBytes), "utf-8");
        } catch (Exception e) {
            LogUtil.logBase("SecretHelper2::error::" + e.getMessage());
            return null;
        }
    }
}

/*
 * Derives an 8-character DES key from two 32-character strings, encrypts text to Base64 with that
 * key, and decrypts Base64 back to text. The Base64 helpers are shared by both directions. encrypt
 * and decrypt reject any key whose length is not 8, and calculateKey produces exactly 8 characters
 * from valid input, so its result can be passed straight to them. Bad input and caught exceptions
 * are logged and answered with null rather than thrown; the encoding fallback in calculateKey is
 * the exception.
 */
package im.yixin.b.qiye.network.http.util;

import im.yixin.b.qiye.common.util.codec.Base64Decoder;
import im.yixin.b.qiye.common.util.codec.Base64Encoder;
import im.yixin.b.qiye.common.util.codec.Decoder;
import im.yixin.b.qiye.common.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 * <p/>
 * - 计算 key {@link #calculateKey(String, String)}<br/>
 * - DES 对称加密 {@link #encrypt(String, String)}, {@link #decrypt(String, String)}<br/>
 * - Base64 编解码 {@link #base64Encode(byte[])} {@link #base64Decode(String)}, {@link #base64DecodeAsString(String)}<br/>
 */
public class SecretHelper {

    /**
     * In ECB mode each 8-byte block is encrypted on its own and no IV is used, so init takes only
     * the key. Both directions use this same transformation, so text from encrypt can be read by
     * decrypt.
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String DES = "DES";

    /**
     * 计算加密key
     *
     * @param longkey 32位长key
     * @param unique  32位唯一串
     */
    public static String calculateKey(String longkey, String unique) {
        // Both inputs must be exactly 32 chars. unique is cut into 32/4 = 8 slices, one key
        // character each, and the modulo 32 below indexes into longkey.
        if (longkey == null || unique == null || longkey.length() != 32 || unique.length() != 32) {
            LogUtil.logBaseInfo("param error: invalid longKey or unique");
            return null;
        }
        StringBuilder key = new StringBuilder(8);
        try {
            CRC32 crc = new CRC32();
            // Steps by 4 across the 32 characters: slices 0-3, 4-7, and so on up to 28-31, eight
            // slices in all.
            for (int i = 0; i < unique.length(); i += 4) {
                String partOfUnique = unique.substring(i, i + 4);
                // Reset so each slice gets its own checksum instead of one that accumulates all
                // earlier slices.
                crc.reset();
                crc.update(partOfUnique.getBytes("utf-8"));
                // getValue is the unsigned 32-bit checksum as a long, so % 32 always lands in
                // 0..31, a valid index into longkey. For example, a checksum of 100 picks
                // longkey.charAt(4).
                key.append(longkey.charAt((int) (crc.getValue() % 32)));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return longkey; // 此处可能不抛异常
        }

        return key.toString();
    }

    /**
     * 加密 DES
     */
    public static String encrypt(String key, String src) {
        if (key == null || src == null) {
            LogUtil.logBaseInfo("param error: key or src is null");
            return null;
        }

        // The check counts chars, not bytes. The key bytes passed to SecretKeySpec come from
        // UTF-8, so 8 chars give 8 bytes only when every char encodes to a single byte.
        if (key.length() != 8) {
            LogUtil.logBaseInfo("key length is not 8");
            return null;
        }

        byte[] bytes;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), DES));
            // PKCS5 padding always adds 1 to 8 bytes. A 5-byte input becomes 8 bytes of
            // ciphertext, and an 8-byte input becomes 16. The result is then turned into text with
            // Base64.
            bytes = cipher.doFinal(src.getBytes("utf-8"));
            return base64Encode(bytes);
        } catch (Exception e) {
            LogUtil.logBase("SecretHelper::error2" + e.getMessage());
            return null;
        }
    }

    /**
     * 解密 DES
     */
    public static String decrypt(String key, String src) {
        if (key == null || src == null) {
            LogUtil.logBaseInfo("param error: key or src is null");
            return null;
        }

        if (key.length() != 8) {
            LogUtil.logBaseInfo("key length is not 8");
            return null;
        }

        byte[] decodeBytes; // 需要解密
        byte[] destBytes; // 解密后
        String destString;
        try {
            // Reverses encrypt: Base64 to bytes, decrypt, then UTF-8. A wrong key or altered text
            // usually fails the padding check in doFinal, which lands in the catch below and
            // returns null.
            decodeBytes = base64Decode(src);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), DES));
            destBytes = cipher.doFinal(decodeBytes);
            destString = new String(destBytes, "utf-8");
        } catch (Exception e) {
            LogUtil.logBase("SecretHelper::error::" + e.getMessage() + e);
            return null;
        }

        return destString;
    }

    /**
     * Base64 编码
     */
    public static String base64Encode(byte[] bytes) {
        Base64Encoder encoder = new Base64Encoder();
        return encoder.encode(bytes);
    }

    /**
     * Base64 解码
     */
    public static byte[] base64Decode(String base64String) {
        try {
            Decoder decoder = new Base64Decoder();
            byte[] byteArray = new byte[base64String.length()];
            // This String.getBytes overload copies only the low eight bits of each char. Base64
            // text is ASCII, so nothing is lost.
            base64String.getBytes(0, base64String.length(), byteArray, 0);

            ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decoder.decodeBuffer(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.logBase("SecretHelper:: error1" + e.getMessage());
            return null;
        }
    }

    /**
     * Base64 解码成字符串
     */
    public static String base64DecodeAsString(String base64String) {
        try {
            return new String(base64Decode(base64String), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
}

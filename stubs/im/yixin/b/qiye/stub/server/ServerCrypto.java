/*
 * Stand-in for the app's company server (the "c=" command server): the server side of its
 * request protocol. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys, DES bodies and signs as the server computes them: the per-request key picks 8 characters
 * of a 32-character key by the CRC32 of each 4-character part of the request's unique; bodies are
 * DES/ECB/PKCS5 in Base64; a sign is the hex MD5 of key + time + unique + body.
 */
final class ServerCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ServerCrypto() {
    }

    static String requestKey(String longKey, String unique) {
        if (longKey == null || unique == null || longKey.length() != 32 || unique.length() != 32) {
            return null;
        }
        StringBuilder key = new StringBuilder(8);
        CRC32 crc = new CRC32();
        for (int i = 0; i < unique.length(); i += 4) {
            crc.reset();
            crc.update(unique.substring(i, i + 4).getBytes(UTF8));
            key.append(longKey.charAt((int) (crc.getValue() % 32)));
        }
        return key.toString();
    }

    static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
    }

    /** Line breaks in the Base64 text are ignored. */
    static String decrypt(String key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "DES"));
        byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
        return new String(cipher.doFinal(bytes), UTF8);
    }

    static String sign(String key, String time, String unique, String body) {
        return md5Hex(key + time + unique + body);
    }

    /** The hex MD5 of the text's UTF-8 bytes. */
    static String md5Hex(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64Text(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64.trim()), UTF8);
    }
}

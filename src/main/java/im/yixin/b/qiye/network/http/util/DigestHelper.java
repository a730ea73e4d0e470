package im.yixin.b.qiye.network.http.util;

import im.yixin.b.qiye.common.log.LogUtil;

import java.security.MessageDigest;

/**
 * Signatures of requests and replies: the lowercase hex MD5 of the key followed by the other
 * fields, joined without separators, as UTF-8.
 */
public class DigestHelper {

    /**
     * Sign of a request or reply: md5(key + time + unique + body).
     */
    public static String getSign(String key, String time, String unique, String body) {
        return md5(key + time + unique + body);
    }

    /**
     * Sign of a web app URL: md5(key + timestamp + uid).
     */
    public static String getURLSign(String key, String timestamp, String uid) {
        return md5(key + timestamp + uid);
    }

    private static String md5(String src) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(src.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.logBase("DigestHelper::error" + e.getMessage());
            return null;
        }
    }
}

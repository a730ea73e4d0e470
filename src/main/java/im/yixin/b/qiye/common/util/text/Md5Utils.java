/*
 * Computes MD5 digests of text and of files as hex strings via HexUtils, and checks a file against
 * an expected digest.
 */
package im.yixin.b.qiye.common.util.text;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5 utils
 */
@SuppressWarnings("unused")
public final class Md5Utils {
    /**
     * Computes the MD5 of the given text
     *
     * @param data text that must be hashed
     * @return Md5 of the given data, or null for null or blank text
     */
    public static String md5(String data) {
        // Whitespace-only text counts as blank and yields null, not a digest.
        if ((data == null) || (data.trim().length() <= 0)) {
            return null;
        }
        try {
            // Text is hashed as its UTF-8 bytes, so the same characters always give the same
            // digest regardless of platform charset.
            return md5Hex(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static String md5Hex(byte[] messageToDigest) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexUtils.toHexString(md.digest(messageToDigest));
        } catch (Exception exc) {
            throw new RuntimeException(exc.getMessage(), exc);
        }
    }

    public static String md5OfFile(String path) {
        BufferedInputStream bis = null;
        byte[] buffer = new byte[4096];
        try {
            int lenRead;
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // The file is streamed in 4096-byte chunks, so large files need not fit in memory.
            bis = new BufferedInputStream(new FileInputStream(path));
            while ((lenRead = bis.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, lenRead);
            }
            bis.close();
            return HexUtils.toHexString(messagedigest.digest());
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, is logged and ends in the null
            // return below.
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean verifyMd5(String md5sum, String path) {
        // An empty expected sum, a null path or an unreadable file gives false; hex letter case is
        // ignored in the comparison.
        return !TextUtils.isEmpty(md5sum) && path != null && md5sum.equalsIgnoreCase(Md5Utils.md5OfFile(path));
    }
}

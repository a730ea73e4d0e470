/*
 * Decodes standard Base64 text into bytes. decode collects output in a byte stream filled by
 * decodeTo. decodeTo reads four characters at a time, maps each to its 6-bit value with decodeChar
 * and writes up to three bytes per group.
 */
package im.yixin.b.qiye.common.util.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 decoder
 */
@SuppressWarnings("unused")
public final class Base64Codec {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * '=' maps to 0 so padded groups still combine; any other character outside the alphabet
     * throws. For example, 'a' gives 26 and '0' gives 52.
     */
    private static int decodeChar(char c) {
        if ((c >= 'A') && (c <= 'Z')) {
            return (int) c - (int) 'A';
        }
        if ((c >= 'a') && (c <= 'z')) {
            return (int) c - (int) 'a' + 26;
        }
        if ((c >= '0') && (c <= '9')) {
            return (int) c - (int) '0' + 26 + 26;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }

        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // 跳过空白字符
            while (i < len && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == len) {
                return;
            }

            // Example: "TQ==" gives 19<<18 + 16<<12 = 5046272, so the first byte is 77, and the
            // '=' in third place stops decoding after that one byte.
            int tri = (decodeChar(s.charAt(i)) << 18)
                    + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6)
                    + (decodeChar(s.charAt(i + 3)));

            out.write((tri >> 16) & 255);
            // Padding ends decoding entirely, so anything after a padded group is ignored.
            if (s.charAt(i + 2) == '=') {
                return;
            }
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                return;
            }
            out.write(tri & 255);
            i += 4;
        }
    }
}

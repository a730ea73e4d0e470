/*
 * Turns bytes into lower-case hex text.
 */
package im.yixin.b.qiye.common.util.text;

public final class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /** Lower-case hex digits of the bytes, two per byte. */
    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes and the mask keeps just the high nibble: byte
            // -1 (0xFF) gives 'f' then 'f', byte 10 gives '0' then 'a'. A null array throws
            // NullPointerException.
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}

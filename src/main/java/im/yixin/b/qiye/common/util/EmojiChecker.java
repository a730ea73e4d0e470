/*
 * Reports a string as holding emoji as soon as one UTF-16 unit falls outside the allowed text
 * ranges; null and empty strings return false.
 */
package im.yixin.b.qiye.common.util;

/**
 * Tells whether a text holds emoji (characters outside the ranges normal text uses).
 */
public final class EmojiChecker {

    private EmojiChecker() {
    }

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (!isTextChar(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Surrogates (0xD800–0xDFFF) are outside the allowed ranges, so any character beyond the Basic
     * Multilingual Plane counts, as do 0x2101–0x2BFF and control characters other than NUL, tab,
     * LF and CR. A smiley at U+263A lies in that gap, so a string holding it returns true.
     */
    private static boolean isTextChar(char c) {
        return c == 0x0 || c == 0x9 || c == 0xA || c == 0xD
                || (c >= 0x20 && c <= 0x2100)
                || (c >= 0x2C00 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD);
    }
}

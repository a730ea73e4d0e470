package im.yixin.b.qiye.common.util.text;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    /**
     * 读取stream转成String
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[2048];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            sb.append(buffer, 0, n);
        }

        String result = sb.toString();
        reader.close();

        return result;
    }

    /**
     * 百分比的显示格式：percent*100%
     */
    public static String formatPercent(float percent) {
        return String.format(Locale.US, "%d%%", (int) (percent * 100));
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        int prefixLength = prefix.length();
        if (prefixLength > str.length()) {
            return false;
        }

        return prefix.equalsIgnoreCase(str.substring(0, prefixLength));
    }

    public static boolean containsIllegalChar(String str) {
        String illegal[] = new String[]{"\\", "/", ":", "*", "<", ">", "|", "\""};
        for (int i = 0, ii = illegal.length; i < ii; i++) {
            if (str.contains(illegal[i])) {
                return true;
            }
        }
        return false;
    }

    /* 字符处理 */
    public static String removeWhitespace(String text) {
        if (text == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(text);
        for (int i = sb.length() - 1; i >= 0; i--) {
            if (' ' == sb.charAt(i) ||
                    '\n' == sb.charAt(i) ||
                    '\t' == sb.charAt(i) ||
                    '\r' == sb.charAt(i)) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    public static String randomUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replaceAll("-", "");
    }

    public static int safeLength(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return str.length();
    }

    public static String stripQuotes(String text) {
        if (text == null) {
            return null;
        }

        if (text.length() <= 2) {
            return text;
        } else if (text.startsWith("\"") && text.endsWith("\"")) {
            StringBuilder sb = new StringBuilder(text);
            sb.deleteCharAt(0);
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return text;
        }
    }

    public static String replaceVerticalTab(String content) {
        if (content != null) {
            Pattern p = Pattern.compile("\\u000b");
            Matcher m = p.matcher(content);
            return m.replaceAll("\n");
        } else {
            return "";
        }
    }
}

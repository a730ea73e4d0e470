package im.yixin.b.qiye.common.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {
    /**
     * Prepends an inline case-insensitive flag; regex keeps its meta-characters, and find matches
     * anywhere in content rather than the whole string.
     */
    public static boolean regexContainsIgnoreCase(String content, String regex) {
        // (?i) 表示不区分大小写
        Pattern p = Pattern.compile("(?i)" + regex);
        Matcher m = p.matcher(content);
        return m.find();
    }
}

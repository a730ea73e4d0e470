package im.yixin.b.qiye.common.pinyin;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Orders names the way the contact lists show them: by pinyin, Chinese characters replaced by
 * their pinyin, letters ignoring case.
 */
public final class ContactSortUtils {

    private ContactSortUtils() {
    }

    /** The name with each Chinese character replaced by its pinyin, in lower case. */
    public static String getSortKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String pinyin = PinyinTable.getPinyin(c);
            if (pinyin != null) {
                sb.append(pinyin);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /** The upper-case first letter of the name's sort key, or null when it starts with no letter. */
    public static String getFirstLetter(String name) {
        String key = getSortKey(name);
        if (key.length() == 0) {
            return null;
        }
        char c = key.charAt(0);
        if (c >= 'a' && c <= 'z') {
            return String.valueOf(c).toUpperCase(Locale.US);
        }
        return null;
    }

    public static int compare(String s1, String s2) {
        String k1 = getSortKey(s1);
        String k2 = getSortKey(s2);
        return k1.compareTo(k2);
    }

    /** Names starting with a letter come before the others; then by sort key. */
    public static int compareDisplayNames(String s1, String s2) {
        boolean l1 = getFirstLetter(s1) != null;
        boolean l2 = getFirstLetter(s2) != null;
        if (l1 != l2) {
            return l1 ? -1 : 1;
        }
        return compare(s1, s2);
    }
}

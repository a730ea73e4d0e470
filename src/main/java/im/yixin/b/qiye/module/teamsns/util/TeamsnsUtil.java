package im.yixin.b.qiye.module.teamsns.util;

import android.text.TextUtils;

import java.util.List;

import im.yixin.b.qiye.contact.DisplayNameHelper;

/**
 * Small helpers of the team feed code.
 */
public class TeamsnsUtil {

    /**
     * Compares two ids as text, so a numeric uid matches the same account string.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return TextUtils.equals(String.valueOf(a), String.valueOf(b));
    }

    /**
     * The person's name, or the account itself when no name is known.
     */
    public static String getUserName(String account) {
        String name = DisplayNameHelper.getRealName(account);
        return TextUtils.isEmpty(name) ? account : name;
    }

    public static boolean isInListRange(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean listEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}

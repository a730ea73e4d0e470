/*
 * Converts decimal strings to numbers without throwing: parseInteger gives null for an empty or
 * unparsable input such as "12a", while parseLong gives 0 in those cases, so a 0 from parseLong
 * cannot be told apart from the input "0".
 */
package im.yixin.b.qiye.common.util;

import android.text.TextUtils;

public final class NumberParser {

    public static Integer parseInteger(String value) {
        Integer numberValue = null;
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            numberValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return numberValue;
    }

    public static long parseLong(String value) {
        long numberValue = 0;
        if (TextUtils.isEmpty(value)) {
            return numberValue;
        }

        try {
            numberValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return numberValue;
    }
}

/*
 * Parses a decimal string to a long, truncating any fraction toward zero.
 */
package im.yixin.b.qiye.common.util;

import java.math.BigDecimal;

public final class NumberUtils {

    public static long parseLong(String num) {
        // toPlainString expands exponents, so "1.5E3" becomes "1500" and "-3.7" is cut to -3;
        // non-numeric input throws here, uncaught.
        String nums = (new BigDecimal(num)).toPlainString();
        int pos = nums.indexOf(".");
        if (pos < 0) {
            return Long.parseLong(nums);
        }
        try {
            nums = nums.substring(0, pos);
            return Long.parseLong(nums);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}

package im.yixin.b.qiye.module.login;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 国家和地区的区号表，以及区号、手机号的显示格式
 */
public final class CountryNameFormatter {

    public static final class Country {
        public final String code;
        public final String countryName;

        Country(String code, String countryName) {
            this.code = code;
            this.countryName = countryName;
        }
    }

    private static final String CHINA = "86";

    private static final String[][] TABLE = {
            {"86", "中国"},
            {"852", "中国香港"},
            {"853", "中国澳门"},
            {"886", "中国台湾"},
            {"1", "美国/加拿大"},
            {"44", "英国"},
            {"33", "法国"},
            {"49", "德国"},
            {"39", "意大利"},
            {"34", "西班牙"},
            {"7", "俄罗斯"},
            {"81", "日本"},
            {"82", "韩国"},
            {"65", "新加坡"},
            {"60", "马来西亚"},
            {"66", "泰国"},
            {"84", "越南"},
            {"62", "印度尼西亚"},
            {"63", "菲律宾"},
            {"91", "印度"},
            {"61", "澳大利亚"},
            {"64", "新西兰"},
            {"971", "阿联酋"},
            {"55", "巴西"},
            {"27", "南非"},
    };

    private CountryNameFormatter() {
    }

    public static List<Country> getCountries() {
        List<Country> list = new ArrayList<Country>(TABLE.length);
        for (String[] row : TABLE) {
            list.add(new Country(row[0], row[1]));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * 按区号查找；不在表中时名字为空
     */
    public static Country findCountry(String code) {
        for (String[] row : TABLE) {
            if (row[0].equals(code)) {
                return new Country(row[0], row[1]);
            }
        }
        return new Country(code, "");
    }

    /**
     * 国家名；名字为空时显示区号
     */
    public static String formatCountryName(String code, String countryName) {
        if (!TextUtils.isEmpty(countryName)) {
            return countryName;
        }
        return TextUtils.isEmpty(code) ? "" : "+" + code;
    }

    /**
     * 手机号显示：国内号码不带区号；境外号码短格式 "+852 12345678"，长格式（可拨打）"+85212345678"。
     * 没有号码时为空串。
     */
    public static String format(String code, String mobile, boolean longFormat) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        if (TextUtils.isEmpty(code) || CHINA.equals(code)) {
            return mobile;
        }
        return longFormat ? "+" + code + mobile : "+" + code + " " + mobile;
    }
}

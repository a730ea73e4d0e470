/*
 * Prepares user search text for a SQL LIKE pattern, using "/" as the escape character, and appends
 * the matching ESCAPE clause.
 */
package im.yixin.b.qiye.model.dao.table;

import android.text.TextUtils;

public class CommonTableHelper {
    // 转义符
    public static final String ESCAPE = "/";
    // 将需要转义的字符转换
    public static String escapeSearch(String search_text) {
        if (TextUtils.isEmpty(search_text)) {
            return search_text;
        }

        final String[] illegalChars = {ESCAPE, "'", "[", "]", "%", "&", "_", "(", ")"};
        for (String e: illegalChars) {
            // "/" is escaped first, so the slashes added for later characters are not doubled. For
            // example, "a_%" becomes "a/_/%".
            search_text = search_text.replace(e, ESCAPE + e);
        }

        return search_text;
    }

    // 使用escapeSearch的 需要配上该函数的结果
    // 为了防止where like ? 时的剩余% 则需要escape后再加这里返回值
    public final static String assembleSearchWithEscape(String search_text) {
        return search_text + " escape '" + ESCAPE + "'";
    }

}

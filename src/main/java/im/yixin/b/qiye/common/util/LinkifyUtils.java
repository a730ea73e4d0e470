/*
 * Small text helpers: a reflection probe for a Build.hasSmartBar method, and underlining of web
 * and phone links found by Linkify.
 */
package im.yixin.b.qiye.common.util;

import android.os.Build;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;

import java.lang.reflect.Method;

/**
 * 链接文本
 */
public final class LinkifyUtils {

    /**
     * Whether the device has a "smart bar"
     */
    public static boolean hasSmartBar() {
        try {
            // getMethod never returns null; it throws when no public hasSmartBar exists, so the
            // result is true exactly when the method is present.
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 对SpannableString内的可链接内容添加下划线
     */
    public static SpannableString addLinksAndUnderline(SpannableString spannable) {
        // The URLSpans Linkify adds stay in place; underlines are layered on top, and the same
        // instance is returned.
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int spanStart = spannable.getSpanStart(urlSpan);
            int spanEnd = spannable.getSpanEnd(urlSpan);
            if (urlSpan.getURL().startsWith("tel:")) { // 电话号码
                // Both branches add the same underline, so only spans with other schemes are left
                // without one.
                spannable.setSpan(new UnderlineSpan(), spanStart, spanEnd, 0);
            } else if (urlSpan.getURL().startsWith("http://") || urlSpan.getURL().startsWith("https://")) { // 网址
                spannable.setSpan(new UnderlineSpan(), spanStart, spanEnd, 0);
            }
        }
        return spannable;
    }
}

/*
 * Shows a TextView with the given text, or hides it with GONE when the text is null or empty, and
 * does nothing for a null view.
 */
package im.yixin.b.qiye.common.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 对UI控件中的一些常用操作的封装
 */
public final class TextViewUtil {

    public static final void setTextOrHide(TextView tv, String text) {
        if (tv == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }
}

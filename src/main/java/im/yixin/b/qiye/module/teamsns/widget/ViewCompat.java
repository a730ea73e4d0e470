/*
 * Uses setBackground on API 16 and later, and the older setBackgroundDrawable below that level.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a view's background on every API level.
 */
public class ViewCompat {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}

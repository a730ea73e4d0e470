package im.yixin.b.qiye.module.teamsns.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a view's background on every API level.
 */
public class ViewCompat {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}

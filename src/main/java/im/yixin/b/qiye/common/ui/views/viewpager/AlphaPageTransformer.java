/*
 * Fades pages by their distance from the centre: fully opaque at 0, linearly more transparent
 * toward ±1, and invisible beyond that.
 */
package im.yixin.b.qiye.common.ui.views.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public final class AlphaPageTransformer implements ViewPager.PageTransformer {
    @SuppressLint("NewApi")
    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setAlpha(0);
        } else if (position < 0) {
            // For example, position -0.25 gives alpha 0.75.
            page.setAlpha(1 + position);
        } else if (position < 1) {
            page.setAlpha(1 - position);
        } else {
            page.setAlpha(0);
        }
    }
}

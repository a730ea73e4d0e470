/*
 * Classifies a color as light when its weighted RGB brightness exceeds 130 on a 0-255 scale.
 */
package im.yixin.qiye.common.ui.views.widget.materialedittext;

import android.graphics.Color;

/**
 * Helper class to work with colors.
 */
public final class ColorUtils {

    public static boolean isLightColor(int color) {

        // The weights add to 1.0, so white gives 255 and black gives 0; alpha is ignored.
        double luminance = Math.sqrt(Color.red(color) * Color.red(color) * 0.241 +
                Color.green(color) * Color.green(color) * 0.691 +
                Color.blue(color) * Color.blue(color) * 0.068);

        if (luminance > 130)
            return true;

        return false;

    }
}

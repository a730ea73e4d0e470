/*
 * Reads single values from the context's current theme. Each getter puts one resource id into a
 * shared one-element array, resolves it with obtainStyledAttributes, and recycles the TypedArray
 * after reading.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import im.yixin.qiye.R;

/**
 * 主题相关工具类
 */
public final class ThemeUtil {

    private final static int[] attrsBuffer = new int[1];

    /**
     * 获取主题颜色值
     */
    public static final int getThemeColor(Context context) {
        Resources.Theme theme = context.getTheme();
        attrsBuffer[0] = R.color.color_ffcecece;
        TypedArray arr = theme.obtainStyledAttributes(attrsBuffer);
        // Gives 0 when the theme resolves nothing for the id.
        int color = arr.getColor(0, 0);
        arr.recycle();
        return color;
    }

    /**
     * 获取控件透明度
     */
    public static final float getThemeAlpha(Context context) {
        Resources.Theme theme = context.getTheme();
        attrsBuffer[0] = R.attr.yxs_cmn_alpha;
        TypedArray arr = theme.obtainStyledAttributes(attrsBuffer);
        // Defaults to fully opaque 1 when the attribute is unset.
        float alpha = arr.getFloat(0, 1f);
        arr.recycle();
        return alpha;
    }

}

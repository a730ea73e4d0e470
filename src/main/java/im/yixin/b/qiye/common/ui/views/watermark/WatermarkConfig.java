/*
 * Holds the watermark text and layout values that WatermarkHelper sets and then copies into
 * WatermarkParams. Sizes are pixels converted from dp, and angle is in degrees.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

import android.graphics.Color;

import im.yixin.qiye.common.util.ScreenUtil;

public final class WatermarkConfig {
    String title;
    String subTitle;
    int textSize = ScreenUtil.dpToPx(12);
    int textColor = Color.parseColor("#FFDDDDDD");
    int offsetX;
    int offsetY;
    int spacing;
    int paddingTop;
    int paddingBottom;
    /**
     * Converted with Math.toRadians before use, so 30 means a 30-degree upward tilt.
     */
    float angle = 30;
    int strokeColor = Color.parseColor("#FFE0E0E0");
}

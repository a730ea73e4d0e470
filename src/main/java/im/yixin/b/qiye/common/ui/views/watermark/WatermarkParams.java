package im.yixin.b.qiye.common.ui.views.watermark;

/**
 * What one watermark tile is drawn from: the two text lines, their size and colours, the
 * offsets and paddings in pixels and the angle in degrees.
 */
final class WatermarkParams {
    final String title;
    final String subTitle;
    final int textSize;
    final int textColor;
    final int offsetX;
    final int spacing;
    final int offsetY;
    final int paddingTop;
    final int paddingBottom;
    final float angle;
    final int strokeColor;

    WatermarkParams(String title, String subTitle, int textSize, int textColor, int offsetX, int spacing,
                    int offsetY, int paddingTop, int paddingBottom, float angle, int strokeColor) {
        this.title = title;
        this.subTitle = subTitle;
        this.textSize = textSize;
        this.textColor = textColor;
        this.offsetX = offsetX;
        this.spacing = spacing;
        this.offsetY = offsetY;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.angle = angle;
        this.strokeColor = strokeColor;
    }
}

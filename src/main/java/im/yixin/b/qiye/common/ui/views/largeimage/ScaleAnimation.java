package im.yixin.b.qiye.common.ui.views.largeimage;

import android.graphics.PointF;

/**
 * The state a SubsamplingScaleImageView starts an image in: the scale (view pixels per image
 * pixel) and the image point shown at the view's top-left corner. The view keeps both inside its
 * scale range and bounds.
 */
public final class ScaleAnimation {

    final float scale;
    final PointF center;

    public ScaleAnimation(float scale, PointF center) {
        this.scale = scale;
        this.center = center;
    }
}

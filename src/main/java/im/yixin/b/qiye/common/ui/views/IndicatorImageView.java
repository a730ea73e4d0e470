/*
 * An ImageView that can draw a filled, anti-aliased red dot in its top-right corner on top of the
 * image. The dot appears only while showIndicator is true.
 */
package im.yixin.b.qiye.common.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndicatorImageView extends ImageView {

    /**
     * A plain field with no setter, so changing it does not redraw the view; the caller must
     * invalidate the view for the change to show.
     */
    public boolean showIndicator = false;
    private Paint paint = new Paint();
    /**
     * Radius in pixels, also used as the dot's inset from the top and right edges.
     */
    private int radius = 10;

    public IndicatorImageView(final Context context) {
        super(context);
        initPaint();
    }

    public IndicatorImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public IndicatorImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndicatorImageView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                              final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.parseColor("#ff5151"));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawn after super.onDraw so the dot lies on top of the image.
        super.onDraw(canvas);
        if (showIndicator) {
            // The centre sits one radius in from the right and top edges, so the circle touches
            // both. Example: width 100 gives centre (90, 10) with radius 10.
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}

/*
 * Draws one horizontal segment of lineLength pixels that slides across the view's width as
 * fraction changes. Callers set the public fields, then redraw the view.
 */
package im.yixin.b.qiye.common.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ScaleLineView extends View {

    public int scaleIndex = -1;
    public int lineLength;
    public float fraction = 0;
    public Paint paint = new Paint();
    public int scaleColor;

    public ScaleLineView(final Context context) {
        super(context);
    }

    public ScaleLineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScaleLineView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                         final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn along y = 0, so the stroke is centred on the top edge; twice the
        // height makes its lower half fill the whole view.
        paint.setStrokeWidth(getMeasuredHeight() << 1);
        // space is the travel range. Example: width 300 and lineLength 100 give space 200;
        // fraction 0.5 draws from 100 to 200. A fraction from 0 to 1 keeps the segment inside the
        // view.
        final float space = getMeasuredWidth() - lineLength;
        canvas.drawLine(space * fraction, 0, space * fraction + lineLength, 0, paint);
    }
}

package im.yixin.b.qiye.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: a triangle that turns. While pulled it turns with the pull
 * (updateProgress); while loading it spins (startRotateBack). Once a rotateEndListener is set, the
 * spin stops at the end of the current turn and the listener is told.
 */
public class TrigleLoadingView extends View {

    public interface OnRotateEndListener {
        void onRotateEnd();
    }

    /** Degrees turned per frame while spinning. */
    private static final float SPIN_STEP = 12f;

    public OnRotateEndListener rotateEndListener;

    /** 1: idle (pulled by hand), 2: spinning. */
    public int state = 1;

    private float angle;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    public TrigleLoadingView(Context context) {
        this(context, null);
    }

    public TrigleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrigleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#FF2D8CF0"));
        paint.setStyle(Paint.Style.FILL);
    }

    /** Turns the triangle by the pulled fraction of one turn. */
    public void updateProgress(float percent) {
        if (state == 2) {
            return;
        }
        angle = (percent * 360f) % 360f;
        invalidate();
    }

    public void startRotateBack() {
        state = 2;
        invalidate();
    }

    public void reset() {
        angle = 0;
        if (state == 2) {
            state = 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        path.reset();
        for (int i = 0; i < 3; i++) {
            double a = Math.toRadians(angle + i * 120 - 90);
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);

        if (state == 2 && getVisibility() == VISIBLE) {
            float next = angle + SPIN_STEP;
            if (next >= 360f) {
                next -= 360f;
                if (rotateEndListener != null) {
                    OnRotateEndListener listener = rotateEndListener;
                    rotateEndListener = null;
                    state = 1;
                    angle = 0;
                    listener.onRotateEnd();
                    invalidate();
                    return;
                }
            }
            angle = next;
            postInvalidateOnAnimation();
        }
    }
}

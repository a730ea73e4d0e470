/*
 * Round button that draws a filled circle with centred text and reports each touch to
 * touchListener, together with whether the touch lies inside its bounds. Colours and text come
 * from the CircleView styleable attributes. onSizeChanged records the size that onTouchEvent uses
 * for the hit test, and the circle switches between the normal and pressed colour as the finger
 * moves in or out.
 */
package im.yixin.b.qiye.module.session.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.qiye.R;

public class CircleView extends View {

    public interface TouchListener {
        void onTouch(MotionEvent event, boolean inside);
    }

    int normalColor;
    int pressedColor;

    Paint textPaint;
    Paint circlePaint;
    String text;
    int viewWidth;
    int viewHeight;

    GestureDetector.SimpleOnGestureListener longPressListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            // do nothing
        }
    };
    GestureDetector gestureDetector;

    public TouchListener touchListener;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textPaint = new Paint();
        circlePaint = new Paint();

        // 抗锯齿
        circlePaint.setAntiAlias(true);

        // 设置手势检测
        gestureDetector = new GestureDetector(getContext(), longPressListener);

        // 读取属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        // The R.styleable.CircleView_* indices cover normal colour, pressed colour, text colour,
        // text size and text.
        text = ta.getString(R.styleable.CircleView_cv_text);
        final int textColor = ta.getColor(R.styleable.CircleView_cv_text_color, 0);
        textPaint.setColor(textColor);
        final float textSize = ta.getDimension(R.styleable.CircleView_cv_text_size, 0.0F);
        textPaint.setTextSize(textSize);
        normalColor = ta.getColor(R.styleable.CircleView_cv_normal_color, 0);
        pressedColor = ta.getColor(R.styleable.CircleView_cv_pressed_color, 0);
        // A pressed colour read as 0, as when the attribute is absent, falls back to the normal
        // colour, so the button then shows no press effect.
        if (pressedColor == 0) {
            pressedColor = normalColor;
        }
        // No invalidate here, since the view has not been drawn yet.
        setCircleColor(normalColor, false);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int cw = w / 2;
        // ch is both the vertical centre and the circle radius, so the circle fits the height; in
        // a view wider than tall it sits centred with space at the sides.
        int ch = h / 2;

        // 画圆的背景
        canvas.drawCircle((float) cw, (float) ch, (float) ch, circlePaint);

        // 画文字
        final String text = this.text;
        final Paint paint = this.textPaint;
        // Text x starts half the measured width left of centre. The baseline moves by minus the
        // mean of top and bottom: top -30 and bottom 8 put it 11 px below centre, which centres
        // the glyph box.
        final Paint.FontMetricsInt fmt = paint.getFontMetricsInt();
        canvas.drawText(text,
                cw - Math.round(paint.measureText(text))/2,
                ch - (fmt.top + fmt.bottom)/2,
                paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 检测触摸点是否在view内
        boolean inside = true;
        // Points exactly on the edge count as inside. The test uses the size saved in
        // onSizeChanged.
        if (event.getX() < 0 || event.getX() > viewWidth || event.getY() < 0 || event.getY() > viewHeight) {
            inside = false;
        }

        // Every event goes to touchListener first, so the listener has to be set before the view
        // receives touches.
        touchListener.onTouch(event, inside);

        if (!inside) {
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);

            setCircleColor(normalColor, true);

        } else {
            setCircleColor(pressedColor, true);
        }


        // Returning the superclass result keeps normal click handling. Because the view is
        // clickable it consumes the whole gesture, so MOVE and UP events keep arriving after the
        // finger leaves.
        return super.onTouchEvent(event);
    }

    /**
     * Invalidates only when the colour actually changes, so a stream of MOVE events inside the
     * button does not redraw each time.
     */
    private void setCircleColor(int color, boolean isInvalidate) {
        final int oc = circlePaint.getColor();
        if (color != oc) {
            circlePaint.setColor(color);
            if(isInvalidate) {
                invalidate();
            }
        }
    }
}

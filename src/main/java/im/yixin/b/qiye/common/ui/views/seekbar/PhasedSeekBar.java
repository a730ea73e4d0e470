/*
 * Draws a four-step size picker: a row of labels, a track of small rings beneath them, and "A-"
 * and "A+" markers at the two ends. The chosen step shows as a filled green disc behind its label
 * and a green ring on the track. initPaints fixes every size once from the screen density, and
 * computeTickPoints turns those sizes into label centres. onMeasure, onDraw and the touch hit-test
 * all read the same points and sizes. A touch that lands on the same step at down and at up
 * becomes the new selection and is reported to listener.
 */
package im.yixin.b.qiye.common.ui.views.seekbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

public class PhasedSeekBar extends View {
    // line color
    private static final int GREY_COLOR = Color.parseColor("#999999");

    // selected circle color
    private static final int GREEN_COLOR = ContextCompat.getColor(
            UserSession.getContext(), R.color.main_green);

    // selected label color
    private static final int BG_COLOR = Color.parseColor("#f8f8f8");

    private Paint labelPaint;

    private Paint smallLabelPaint;

    Paint.FontMetrics fontMetrics;

    /**
     * Full line height of the 12dp label font (bottom minus top). It also serves as the selected
     * disc's radius, the hit-test tolerance and a layout offset.
     */
    private float textHeight;

    // 刻度中心点的y坐标
    private float tickY;

    // 刻度中心点的x坐标的起点
    private float tickStartX;

    // 两个刻度之间的间距
    private float tickSpacing;

    public OnCheckedListener listener;

    private Paint linePaint;

    private Paint selectedPaint;

    public float selectedPointY;

    // index touched on ACTION_DOWN
    private int pendingIndex = 1;

    // the selected index
    public int selectedIndex = 1;

    // 从左到右
    private String[] labels = {"小", "标准", "大", "加大"};

    // 刻度坐标点的集合
    public Point[] tickPoints;

    public float selectedPointX;

    private float circleRadius = 14;

    private float gapWidth;

    /**
     * Set in onMeasure and read by onDraw to place the right-hand markers, so it stays 0 until the
     * view has been measured.
     */
    private int viewWidth;

    /**
     * 画布左右两边的空余边距
     */
    private float sideMargin;

    public PhasedSeekBar(final Context context) {
        super(context);
        initPaints();
    }

    public PhasedSeekBar(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PhasedSeekBar(final Context context,
            final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 初始化画笔工具
    private void initPaints() {

        linePaint = new Paint();
        linePaint.setColor(GREY_COLOR);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        selectedPaint = new Paint();
        selectedPaint.setColor(GREEN_COLOR);
        selectedPaint.setStrokeWidth(2);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.STROKE);

        // initial labelPaint
        labelPaint = new Paint();
        labelPaint.setColor(Color.GRAY);
        float textSize = dpToPx(12);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.STROKE);

        // initial smallLabelPaint
        smallLabelPaint = new Paint();
        smallLabelPaint.setColor(Color.GRAY);
        textSize = dpToPx(10);
        smallLabelPaint.setTextAlign(Paint.Align.CENTER);
        smallLabelPaint.setTextSize(textSize);
        smallLabelPaint.setAntiAlias(true);
        smallLabelPaint.setStyle(Paint.Style.STROKE);

        fontMetrics = labelPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;

        // 38dp serves as both the label row's base y and the left start of the ticks. For example,
        // at density 1.5 this is 57px.
        tickY = dpToPx(7.6f * 5);
        tickStartX = tickY;
        // Plain pixels, not converted from dp.
        sideMargin = 5;

        circleRadius = dpToPx(5);
        gapWidth = circleRadius * 2;

        // 初始化刻度坐标集合
        computeTickPoints();

        // 默认选中第二个
        selectedIndex = 1;

        selectedPointX = tickPoints[1].x;

        selectedPointY = tickPoints[1].y;
    }

    /**
     * Label i is centred at x = tickStartX + textHeight + i * tickSpacing and y = tickY +
     * textHeight, truncated to int. With tickStartX 57, textHeight 24 and tickSpacing 111 (74dp at
     * density 1.5), x runs 81, 192, 303, 414.
     */
    private void computeTickPoints() {
        tickPoints = new Point[labels.length];
        final int labelsCount = labels.length;
        for (int i = 0; i < labelsCount; i++) {
            final float label_x = tickStartX + textHeight;
            // tickSpacing is set to 74dp only while it is still zero. A non-zero value is kept as
            // it is.
            if (tickSpacing == 0) {
                tickSpacing = dpToPx(74f);
            }
            final float x = label_x + i * tickSpacing;
            tickPoints[i] = new Point((int) x, (int) (tickY + textHeight));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 横线的位置
        final int y = (int) (tickPoints[0].y + textHeight +
                gapWidth + circleRadius);
        // The track y sits below the label centres by textHeight plus gapWidth plus circleRadius,
        // so the rings hang beneath the labels. The end markers share this y.
        labelPaint.setColor(GREY_COLOR);

        // The baseline is y plus half the text height minus the descent, which roughly centres the
        // "A" on the track. The small "-" goes 20px to its right.
        canvas.drawText("A",
                sideMargin + textHeight,
                y + textHeight / 2 - fontMetrics.bottom,
                labelPaint);
        canvas.drawText("-",
                sideMargin + textHeight + 20,
                y - textHeight / 5,
                smallLabelPaint);

        for (int i = 0; i < tickPoints.length; i++) {
            final Point p = tickPoints[i];
            // The disc is drawn before the label so that the light label text lands on top of the
            // green fill.
            if (i == selectedIndex) { // 选中的状态
                labelPaint.setColor(BG_COLOR);
                selectedPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(
                        p.x, p.y, textHeight, selectedPaint);
            } else {
                labelPaint.setColor(GREY_COLOR);
            }
            canvas.drawText(labels[i], p.x,
                    p.y + textHeight / 2 - fontMetrics.bottom, labelPaint);

            if (i == selectedIndex) {
                // selectedPaint was switched to FILL for the disc, so it goes back to STROKE
                // before the ring is drawn.
                selectedPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(p.x, y, circleRadius, selectedPaint);
            } else {
                selectedPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(p.x, y, circleRadius, linePaint);
            }

            // Each segment after the first joins the previous ring's right edge to this ring's
            // left edge, leaving the ring interiors empty.
            if (i != 0) {
                canvas.drawLine(p.x - tickSpacing + circleRadius, y, p.x -
                        circleRadius, y, linePaint);
            }
        }
        labelPaint.setColor(GREY_COLOR);

        canvas.drawText("A",
                viewWidth - textHeight * 1.5f,
                y + textHeight / 2 - fontMetrics.bottom,
                labelPaint);
        canvas.drawText("+",
                viewWidth - textHeight * 1.5f + 20,
                y - textHeight / 5, smallLabelPaint);
        super.onDraw(canvas);
    }

    /**
     * Ignores the parent's constraints and sets a fixed size. Width spans the three gaps between
     * the four ticks, plus the left offset mirrored on the right. Height is twice the label row's
     * depth. Example: tickSpacing 111, tickStartX 57, textHeight 24 and sideMargin 5 give 333 +
     * 172 = 505px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = (int) (tickSpacing * 3 +
                (tickStartX + textHeight + sideMargin) * 2);
        setMeasuredDimension(viewWidth, (int) ((tickY + textHeight + gapWidth) *
                2));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 5dp at density 1.5
     * is 7.5, which becomes 8.
     */
    private float dpToPx(final float dp) {
        // 0.5f mean four to five
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnCheckedListener {
        void onChecked(int checked_index);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consumes every event and redraws after each one. A selection needs down and up over the
        // same tick. Down remembers that tick, or -1 if there is none. Up or cancel commits only
        // when its tick matches and differs from the current choice.
        int action = event.getAction();
        float touchX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final int index_down = findTickIndex(touchX);
                pendingIndex = -1;
                if (index_down >= 0) {
                    pendingIndex = index_down;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final int index_up = findTickIndex(touchX);
                if (index_up >= 0 && index_up == pendingIndex && pendingIndex != selectedIndex) {
                    selectedIndex = pendingIndex;
                    // The listener fires only on an actual change, never for a tap on the step
                    // already selected.
                    if (listener != null) {
                        listener.onChecked(selectedIndex);
                    }
                }
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Returns the first tick whose x lies within textHeight of the touch, ignoring y, or -1 when
     * the touch falls between ticks. With ticks at 81 and 192 and textHeight 24, x=100 hits tick 0
     * and x=130 hits none.
     */
    private int findTickIndex(final float touchX) {
        final int len = tickPoints.length;
        for (int i = 0; i < len; i++) {
            if (Math.abs(tickPoints[i].x - touchX) <= textHeight) {
                return i;
            }
        }
        return -1;
    }
}

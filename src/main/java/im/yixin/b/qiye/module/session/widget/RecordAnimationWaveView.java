/*
 * Draws a row of rounded vertical bars whose heights come from barHeights, padded with the default
 * height and shifted sideways by scrollOffset. Callers raise scrollOffset and post a Machine,
 * which appends one height, caps the list at 65 entries and asks for a redraw. onDraw then lays
 * out as many bars as fit the width.
 */
package im.yixin.b.qiye.module.session.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音录制中间的波形动画
 */
public class RecordAnimationWaveView extends View {

    // 波形条起始高度
    public static final int defaultBarHeight = ScreenUtil.dpToPx(5.0F);

    // 波形条最大高度
    public static final int maxBarHeight = ScreenUtil.dpToPx(80.0F);

    // 波形条宽度
    static final int barWidth = ScreenUtil.dpToPx(5.0F);

    private Paint paint = new Paint();

    public int scrollOffset = 0;

    // 波形条高度列表
    List<Integer> barHeights = new ArrayList<Integer>();

    public RecordAnimationWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.white));
    }

    public RecordAnimationWaveView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //参数基准化 -------------------------

        // 画布宽高
        int width = getWidth();
        int height = getHeight();
        // 基准波形条个数
        int numBars = width / (barWidth + 15);
        // 波状滑动偏移
        int barLeftOffset = scrollOffset % (barWidth + 15); //参与计算的偏移量，用于循环滚动

        // Bars repeat every barWidth + 15 pixels. With barWidth 15 and width 900 that gives 30
        // bars, and a scrollOffset of 47 becomes a shift of 17.
        for (int i = 0; i < numBars; i++) {

            // 波形条在画布中的位置 ----------------------------

            // 波形条长度
            int barHeight = defaultBarHeight;
            // Bar i takes the i-th stored height, counted from the oldest; slots beyond the list
            // use the default height.
            if (barHeights.size() > i) {
                barHeight = barHeights.get(i);
            }

            // 波形条偏离 Y轴 的距离
            int barY = (height - barHeight) / 2;

            // (barWidth + 15) * i + barLeftOffset 画布位置
            // (barWidth + 15) * i 初始偏移量，从第几根开始滚动
            // + barLeftOffset 当前偏移量

            // 绘制波形矩形 ----------------------------

            // 画布位置
            RectF r = new RectF((barWidth + 15) * i + barLeftOffset, barY, (barWidth + 15) * i + barLeftOffset + barWidth, barY + barHeight);

            // 画矩形，并填充（成圆角矩形）
            canvas.drawRoundRect(r, barWidth / 2, barWidth / 2, paint);
        }
    }

    // 波形动画
    public static class Machine implements Runnable {
        private RecordAnimationWaveView view;
        private Integer barHeight;

        public Machine(RecordAnimationWaveView view, Integer barHeight) {
            this.view = view;
            this.barHeight = barHeight;
        }

        /**
         * Runs on the UI thread when posted through View.post, so it never changes the list during
         * onDraw.
         */
        public void run() {
            // 增加实时高度的波形条
            view.barHeights.add(barHeight);

            // 超出数量时移除最早的波形条
            if (view.barHeights.size() > 65) {
                // Dropping index 0 removes the oldest height while new heights join at the end,
                // keeping at most 65 entries.
                view.barHeights.remove(0);
            }

            view.invalidate();
        }
    }

}

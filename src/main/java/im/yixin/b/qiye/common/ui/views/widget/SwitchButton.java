/*
 * Toggle switch drawn from four bitmaps made from layer-list drawables. Touch events update on,
 * dragging and thumbX, then invalidate(). onDraw renders the background and thumb from those
 * fields. A release always flips the state and notifies the listener, while a cancel decides from
 * the last thumb position and notifies only on change. setChecked sets the state directly and
 * raises a one-shot checked flag that the next onDraw consumes.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.qiye.R;

public class SwitchButton extends View implements View.OnTouchListener {
    /**
     * 开启or关闭
     */
    private boolean on = false;

    /**
     * 是否拖动
     */
    private boolean dragging = false;
    /**
     * 是否存在监听
     */
    private boolean hasListener = false;

    /**
     * 监听
     */
    private OnChangedListener listener;

    /**
     * 滑动X坐标
     */
    private float thumbX;
    private float downX;
    private Bitmap checkedBackground;
    private Bitmap uncheckedBackground;
    private Bitmap thumbOn;
    private Bitmap thumbOff;

    /**
     * Thumb positions for the two states: leftRect starts at x 0, and rightRect ends at the
     * background's right edge.
     */
    private Rect leftRect;
    private Rect rightRect;
    /**
     * One-shot flag set by setChecked and cleared in the next onDraw.
     */
    private boolean checked;

    /**
     * 锁住不允许放开手指
     */
    private boolean locked = false;

    /**
     * 自定义事件监听接口
     */
    public interface OnChangedListener {
        public abstract void OnChanged(View v, boolean switchOn);
    }

    public SwitchButton(Context context) {
        super(context);
        initResources();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Each drawable must be a layer-list, since the casts throw ClassCastException otherwise.
     */
    private void initResources() {
        LayerDrawable checkedBackgroundDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.slider_back_ground_checked);
        LayerDrawable uncheckedBackgroundDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.slider_back_ground_uncheck);
        LayerDrawable thumbOffDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.slider_fore_ground_uncheck_circle);
        LayerDrawable thumbOnDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.slider_fore_ground_checked_circle);

        checkedBackground = toBitmap(checkedBackgroundDrawable);
        uncheckedBackground = toBitmap(uncheckedBackgroundDrawable);
        thumbOff = toBitmap(thumbOffDrawable);
        thumbOn = toBitmap(thumbOnDrawable);

        // With a 100-pixel background and a 50-pixel thumb, leftRect spans 0..50 and rightRect
        // spans 50..100.
        leftRect = new Rect(0, 0, thumbOff.getWidth(), thumbOff.getHeight());
        rightRect = new Rect(uncheckedBackground.getWidth() - thumbOff.getWidth(), 0, uncheckedBackground.getWidth(), thumbOff.getHeight());

        setOnTouchListener(this);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        Bitmap bg;
        float currentX;
        // The background follows which half of the track thumbX lies in, not the on flag.
        if (thumbX < (checkedBackground.getWidth() / 2)) {
            // Off
            bg = uncheckedBackground;
            currentX = thumbOff.getWidth();
        } else {
            // On
            bg = checkedBackground;
            currentX = checkedBackground.getWidth() - thumbOff.getWidth();
        }

        // 画出当前背景
        canvas.drawBitmap(bg, matrix, paint);
        float backgroundX;
        // While dragging, the thumb is centered on the finger, and positions past the track ends
        // are limited.
        if (dragging) {
            if (thumbX >= bg.getWidth()) {
                backgroundX = bg.getWidth() - (thumbOff.getWidth() / 2);
            } else if (thumbX < 0) {
                backgroundX = 0;
            } else {
                backgroundX = thumbX - (thumbOff.getWidth() / 2);
            }
        } else if (on) {
            backgroundX = rightRect.left;
            // When on, the checked background is drawn over whatever bg was chosen, since thumbX
            // may still lie in the left half.
            canvas.drawBitmap(checkedBackground, matrix, paint);
        } else {
            backgroundX = leftRect.left;
        }

        // 画有效活动范围
        if (checked) {
            canvas.drawBitmap(checkedBackground, matrix, paint);
            backgroundX = rightRect.left;
            checked = false;
        }

        // Limits the thumb to 0..(background width - thumb width). With 100 and 50, a finger at 90
        // gives 65, which is limited to 50.
        if (backgroundX < 0) {
            backgroundX = 0;
        } else if (backgroundX > checkedBackground.getWidth() - thumbOff.getWidth()) {
            backgroundX = checkedBackground.getWidth() - thumbOff.getWidth();
        }

        // While dragging, the thumb image changes at the midpoint; otherwise on alone places the
        // thumb, ignoring the computed position.
        if (dragging) {
            if (thumbX < (checkedBackground.getWidth() / 2)) {
                canvas.drawBitmap(thumbOff, backgroundX, 0, paint);
            } else {
                canvas.drawBitmap(thumbOn, backgroundX, 0, paint);
            }
        } else if (on) {
            backgroundX = rightRect.left;
            canvas.drawBitmap(thumbOn, backgroundX, 0, paint);
        } else {
            backgroundX = leftRect.left;
            canvas.drawBitmap(thumbOff, backgroundX, 0, paint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 设置在有效活动范围
        boolean isChecked = on;
        // A press outside the background returns false, so the rest of that gesture is not
        // delivered to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ((event.getX() > checkedBackground.getWidth()) || (event.getY() > checkedBackground.getHeight())) {
                return false;
            }
            // 滑动
            dragging = true;
            downX = event.getX();
            thumbX = downX;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            thumbX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            boolean preChecked = on;
            // First picks the state from which half the finger is released in.
            if (event.getX() >= (checkedBackground.getWidth() / 2)) {
                thumbX = checkedBackground.getWidth() - thumbOff.getWidth() / 2;// 滑动到开
                on = true;
            } else {
                thumbX = thumbX - (thumbOff.getWidth() / 2); // 滑动到关
                on = false;
            }
            // If that matches the previous state, it is inverted, so every release toggles.
            // Example: when on, a release at x 80 on a 100-wide track first gives on, then flips
            // to off.
            if (preChecked == on) {
                if (event.getX() >= (checkedBackground.getWidth() / 2)) {
                    thumbX = 0;// 滑动到关
                    on = false;
                } else {
                    thumbX = checkedBackground.getWidth() - thumbOff.getWidth() / 2;// 滑动到开
                    on = true;
                }
            }
            if (hasListener) {
                listener.OnChanged(SwitchButton.this, on);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            boolean preChecked = on;
            // Cancel uses the last tracked thumbX rather than the event position.
            if (thumbX >= (checkedBackground.getWidth() / 2)) {
                thumbX = checkedBackground.getWidth() - thumbOff.getWidth() / 2;// 滑动到开
                on = true;
            } else {
                thumbX = thumbX - (thumbOff.getWidth() / 2); // 滑动到关
                on = false;
            }
            if (hasListener && preChecked != on) {
                listener.OnChanged(SwitchButton.this, on);
            }
        }
        if (isChecked == false && locked == true) {
            on = false;
        } else {
            invalidate();
        }
        // Consumes every event so that MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec, true),
                measureDimension(heightMeasureSpec, false));
    }

    /**
     * 设置监听
     * 
     */
    public final void setOnChangedListener(OnChangedListener listener) {
        // Once set, hasListener stays true even if a later call passes null.
        hasListener = true;
        this.listener = listener;
    }

    /**
     * 设置是否选中
     * 
     * @param isChecked
     */
    public final void setChecked(boolean isChecked) {
        // When turning off, thumbX is reset to 0 so the unchecked background is chosen; turning on
        // relies on the on and checked flags in onDraw instead.
        checked = isChecked;
        on = isChecked;
        if (!isChecked) {
            thumbX = 0;
        }
        invalidate();
    }

    /**
     * 将Drawable转换为Bitmap图片
     * 
     * @param d
     *            转换对象
     */
    private static Bitmap toBitmap(LayerDrawable d) {
        // createBitmap requires a positive width and height, so each drawable needs intrinsic
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * For example, AT_MOST 40 with a 60-pixel background and 10 padding gives min(70, 40) = 40.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the spec size. Otherwise the natural size is used: the background plus
        // padding, and for height the extra switch_padding_top. Only AT_MOST is capped by the
        // spec size.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? checkedBackground.getWidth() + padding : checkedBackground.getHeight() + padding + getContext().getResources().getDimensionPixelSize(R.dimen.switch_padding_top);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }
}

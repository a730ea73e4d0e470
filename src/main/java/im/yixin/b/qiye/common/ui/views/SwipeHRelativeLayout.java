/*
 * A RelativeLayout that the user drags upward: it follows the finger and fades, then on release
 * either slides off upward and hides or springs back. onInterceptTouchEvent lets children handle
 * taps and takes over the gesture only after vertical movement passes the touch slop. onTouchEvent
 * then moves the view using the down position recorded during interception. The resting position
 * is captured at the first layout. When the slide-out animation ends or is cancelled, reset hides
 * the view, restores its position and opacity, and notifies the listener.
 */
package im.yixin.b.qiye.common.ui.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SwipeHRelativeLayout extends RelativeLayout {

    /**
     * Notified from reset, which runs after the slide-out animation or when reset is called
     * directly.
     */
    public interface SwipeListener {
        public void onSwiped();
    }

    public SwipeHRelativeLayout(final Context context) {
        super(context);
        init(context);
    }

    public SwipeHRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeHRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeHRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * May stay null; reset checks it before calling.
     */
    public SwipeListener listener;

    /**
     * -1 marks that the resting position has not been captured yet.
     */
    private float originX = -1, originY = -1;
    /**
     * Each instance holds its own tracker, obtained once by its constructor.
     */
    private VelocityTracker velocityTracker;

    private float downRawX, downRawY;
    private float deltaX, deltaY;
    private int touchSlop;
    private float downY;
    private boolean intercepting = false;

    private void init(final Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int top, final int r, final int b) {
        super.onLayout(changed, l, top, r, b);
        // Captures the position only once, so later layouts cannot replace the resting position
        // that snap-back and reset return to.
        if (originX < 0 || originY < 0) {
            originX = getX();
            originY = getY();
        }
    }

    /**
     * 向上拖动时跟随移动并渐隐，松手后根据距离或速度决定滑出隐藏或复位
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The result of super is kept, but it is forced to true on ACTION_DOWN so the rest of the
        // gesture is delivered here.
        boolean consume = super.onTouchEvent(event);
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            consume = true;
            // Raw screen coordinates are used because the view moves itself, so view-relative
            // coordinates would shift under the finger.
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            deltaX = event.getRawX() - downRawX;
            deltaY = event.getRawY() - downRawY;
            // Only upward drags move the view. Example: height 200 and deltaY -50 give y = originY
            // - 50 and alpha 1 - 50/200 = 0.75. A downward drag pins the view at its origin, fully
            // opaque.
            if (deltaY < 0) {
                setY(originY + deltaY);
                setAlpha(1 - Math.abs(deltaY) / getMeasuredHeight());
            } else {
                setY(originY);
                setAlpha(1);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is measured in pixels per 30 ms.
            velocityTracker.computeCurrentVelocity(30);
            // Because && binds tighter than ||, the view slides away either after an upward drag
            // of more than 70% of its height (for height 200, deltaY below -140) or when the X
            // velocity exceeds 35.
            if (deltaY <= 0 && Math.abs(deltaY) > getMeasuredHeight() * 0.7f
                    || velocityTracker.getXVelocity() > 35) {
                // The target lies one full height above the origin.
                final float dst = originY - getMeasuredHeight();
                animate().y(dst).alpha(0).setListener(animatorListener).start();
            } else {
                // The snap-back sets no listener, so reset does not run afterwards.
                animate().y(originY).alpha(1);
            }
            // Zeroing the deltas means a later tap with no move is judged at 0 and does not reuse
            // an old drag.
            deltaX = 0;
            deltaY = 0;
            break;
        }
        return consume;
    }

    /**
     * Both end and cancel call reset, so an interrupted slide-out still hides the view and tells
     * the listener.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {}

        @Override
        public void onAnimationRepeat(final Animator animation) {}

        @Override
        public void onAnimationEnd(final Animator animation) {
            reset();
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            reset();
        }
    };

    public final void reset() {
        setVisibility(View.GONE);
        setY(originY);
        setAlpha(1);
        // Removes the listener from the view's reused animator, so a later snap-back animation
        // cannot call reset.
        animate().setListener(null);
        if (listener != null) {
            listener.onSwiped();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The down position is recorded here too, because once the gesture is intercepted on a
            // move, onTouchEvent never sees the ACTION_DOWN that went to a child.
            intercepting = false;
            downY = ev.getY();
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Compares vertical travel in view coordinates with the slop; once the flag is true,
            // the rest of the gesture is taken from the children.
            if (!intercepting && Math.abs(downY - ev.getY()) >= touchSlop) {
                intercepting = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Cleared at the end of every gesture so the next one starts undecided.
            intercepting = false;
            break;
        }
        return intercepting;
    }
}

/*
 * A RelativeLayout for horizontal swipe-to-dismiss: it follows the finger sideways and fades with
 * distance, then on release slides off left or right and hides, or springs back. It does not
 * intercept touches, so it only gets gestures its children leave unhandled. The origin is captured
 * on every layout. The velocity tracker is released on detach and obtained again on the next
 * touch.
 */
package im.yixin.b.qiye.common.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SwipeRelativeLayout extends RelativeLayout {

    public SwipeRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dragMode = 3;

    private float originX, originY;
    private VelocityTracker velocityTracker;

    private float downRawX, downRawY;
    private float deltaX, deltaY;

    private int touchSlop;

    private void init(final Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int top, final int r, final int b) {
        super.onLayout(changed, l, top, r, b);
        // Recorded after every layout pass, so it always holds the latest laid-out position.
        originX = getX();
        originY = getY();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean consume = super.onTouchEvent(event);
        final int action = event.getAction();
        // A new tracker is obtained here after onDetachedFromWindow released and cleared the old
        // one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Claiming ACTION_DOWN makes the following move and up events arrive here.
            consume = true;
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            deltaX = event.getRawX() - downRawX;
            setX(originX + deltaX);
            deltaY = event.getRawY() - downRawY;
            // Both directions fade. Example: width 400 and deltaX -100 give alpha 1 - 100/400 =
            // 0.75.
            setAlpha(1 - Math.abs(deltaX) / getMeasuredWidth());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is measured in pixels per 50 ms.
            velocityTracker.computeCurrentVelocity(50);
            // Dismisses after a drag of more than 60% of the width (for width 400, more than 240
            // px either way), or after a drag of more than 10 px with X velocity above 40, which
            // only rightward movement can give.
            if (Math.abs(deltaX) > getMeasuredWidth() * 0.6f
                    || (Math.abs(deltaX) > 10 && velocityTracker.getXVelocity() > 40)) {
                // 1 means right and 2 means left; the target lies one full width past the origin
                // in that direction.
                final int direction = deltaX > 0 ? 1 : 2;
                final float dst = direction == 2 ? originX - getMeasuredWidth() : originX + getMeasuredWidth();
                animate().x(dst).alpha(0).setListener(animatorListener).start();
            } else {
                // The snap-back sets no listener, so the view stays visible.
                animate().x(originX).alpha(1);
            }
            deltaX = 0;
            deltaY = 0;
            break;
        }
        return consume;
    }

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

    /**
     * Hides the view, puts it back at its origin fully opaque and detaches the listener, so later
     * animations do not hide it again.
     */
    public final void reset() {
        setVisibility(View.GONE);
        setX(originX);
        setAlpha(1);
        animate().setListener(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the tracker back to the pool.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            // Nulling the field lets onTouchEvent obtain a fresh tracker if the view is attached
            // again.
            velocityTracker = null;
        }
    }
}

/*
 * Stacks a subclass-made content view between optional header and footer indicators, whose
 * negative margins keep them just out of sight, and reveals them by scrolling the whole container.
 * onInterceptTouchEvent claims a vertical drag past the touch slop when the content sits at the
 * matching edge. onTouchEvent then feeds moves to pullEvent, and the release either refreshes or
 * resets. setState runs the indicator hooks and, on REFRESHING, the one listener set. Scroll
 * animation is a Scroller advanced in computeScroll.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical container that lets its content view be pulled down at its top (PULL_FROM_START)
 * or up at its bottom (PULL_FROM_END) to ask for a refresh. A pull further than the indicator's
 * height, then released, starts refreshing and calls the listener; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The two-method listener tells the sides apart. onRefresh gets no side, so its callers can
     * read getCurrentMode.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is halved before scrolling: a 100-pixel drag moves the content 50.
     */
    private static final float FRICTION = 2.0f;

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Always holds one side, PULL_FROM_START or PULL_FROM_END, set by a claimed drag or by
     * setRefreshing.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private final int touchSlop;
    private final Scroller scroller;
    /**
     * initialY is the down position each drag is measured from; lastY is the latest finger
     * position fed to pullEvent.
     */
    private float initialY;
    private float lastY;
    /**
     * Set once the intercept claims the gesture. onTouchEvent handles moves and the release only
     * while it is true.
     */
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, Mode.PULL_FROM_START, AnimationStyle.ROTATE, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, Mode.PULL_FROM_START, AnimationStyle.ROTATE, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, mode, AnimationStyle.ROTATE, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode, style, null);
    }

    private PullToRefreshBase(Context context, Mode mode, AnimationStyle style, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        // Runs from this constructor before subclass field initialisers, so the subclass's
        // implementation must not depend on its own fields.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the content fill the space between the indicators.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        this.mode = mode;
        // Indicators are built after the content, so the header can be inserted at index 0 above
        // it.
        updateLoadingLayouts();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the content is scrolled to its top, so a downward pull belongs to this view.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the content is scrolled to its end, so an upward pull belongs to this view.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    /**
     * The side being pulled or refreshed now.
     */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setMode(Mode mode) {
        // The same mode does nothing; a change rebuilds both indicators.
        if (mode != this.mode) {
            this.mode = mode;
            updateLoadingLayouts();
        }
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Only one listener is held, so setting either kind clears the other.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Shows the top indicator refreshing without a pull and calls the listener.
     */
    public final void setRefreshing() {
        // Ignored while already refreshing or when the top side is not enabled.
        if (!isRefreshing() && mode.permitsPullFromStart()) {
            currentMode = Mode.PULL_FROM_START;
            setState(State.REFRESHING, true);
        }
    }

    /**
     * Ends a refresh: the indicator goes back out of sight.
     */
    public final void onRefreshComplete() {
        // Does nothing unless refreshing, so a repeated call has no effect.
        if (isRefreshing()) {
            setState(State.RESET, true);
        }
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context, mode);
    }

    /**
     * The indicator's size on that side: how far a pull must go before release refreshes.
     */
    protected int getHeaderSize(boolean isPullFromStart) {
        LoadingLayout layout = isPullFromStart ? headerLayout : footerLayout;
        // 0 when that side has no indicator, so any nonzero pull already reaches the release
        // point.
        return layout == null ? 0 : layout.getContentSize();
    }

    /**
     * The pull moved to distance pixels, short of the release point.
     */
    protected void onPullToRefresh(int distance, int orientation) {
        LoadingLayout layout = currentLayout();
        // Updates the label only on entry to PULL_TO_REFRESH. pullEvent calls this on every move
        // below the threshold and sets the state only afterwards.
        if (layout != null && state != State.PULL_TO_REFRESH) {
            layout.pullToRefresh();
        }
    }

    protected void onReleaseToRefresh() {
        LoadingLayout layout = currentLayout();
        if (layout != null) {
            layout.releaseToRefresh();
        }
    }

    /**
     * Refreshing starts; with doScroll the indicator is scrolled fully into sight.
     */
    protected void onRefreshing(boolean doScroll) {
        LoadingLayout layout = currentLayout();
        if (layout != null) {
            layout.refreshing();
        }
        if (doScroll) {
            int size = getHeaderSize(currentMode == Mode.PULL_FROM_START);
            // A negative scroll reveals the header above and a positive one the footer below, so a
            // 168-pixel header scrolls to -168.
            smoothScrollTo(currentMode == Mode.PULL_FROM_START ? -size : size);
        }
    }

    protected void onReset() {
        if (headerLayout != null) {
            headerLayout.reset();
        }
        if (footerLayout != null) {
            footerLayout.reset();
        }
        // Both indicators are reset because the side just used may be either.
        smoothScrollTo(0);
    }

    private LoadingLayout currentLayout() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * Old indicators are removed first, so a mode change never leaves duplicates.
     */
    private void updateLoadingLayouts() {
        if (headerLayout != null) {
            removeView(headerLayout);
            headerLayout = null;
        }
        if (footerLayout != null) {
            removeView(footerLayout);
            footerLayout = null;
        }
        if (mode.permitsPullFromStart()) {
            headerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A negative top margin equal to its height keeps the header above the visible area
            // until the container scrolls to it.
            lp.topMargin = -headerLayout.getContentSize();
            addView(headerLayout, 0, lp);
        }
        if (mode.permitsPullFromEnd()) {
            footerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = -footerLayout.getContentSize();
            addView(footerLayout, lp);
        }
    }

    /**
     * state is set before the hooks run. PULL_TO_REFRESH has no hook here because pullEvent drives
     * its label directly.
     */
    private void setState(State newState, boolean doScroll) {
        state = newState;
        switch (newState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing(doScroll);
                // Called after the indicator shows refreshing, on each entry to REFRESHING,
                // whether from a release or from setRefreshing.
                callRefreshListener();
                break;
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            // Any side other than PULL_FROM_END counts as a pull down.
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private boolean isReadyForPull() {
        // True when any enabled side is at its edge; the drag direction is checked later.
        return (mode.permitsPullFromStart() && isReadyForPullStart())
                || (mode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts while disabled or refreshing, so the content scrolls normally then.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts unclaimed and is measured from the down point.
                dragging = false;
                initialY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isReadyForPull()) {
                    break;
                }
                float dy = event.getY() - initialY;
                // Past the slop, the drag is claimed only when its direction matches an enabled
                // side at its edge. Moving down 20 pixels at the top with a slop of 8 claims a
                // start pull, but moving up there claims nothing unless the end is also ready.
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        dragging = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        dragging = true;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the content view.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Accepts the gesture from its start only when a side is at its edge, so that
                // later events reach this view.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                // Moves count only after the intercept has claimed the drag.
                if (!dragging) {
                    return false;
                }
                lastY = event.getY();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // A release past the threshold refreshes; otherwise the indicator scrolls back.
                // CANCEL is treated like UP.
                if (state == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING, true);
                } else {
                    setState(State.RESET, true);
                }
                return true;
            default:
                return false;
        }
    }

    private void pullEvent() {
        boolean fromStart = currentMode == Mode.PULL_FROM_START;
        // Start pulls keep only downward travel, as a negative offset; end pulls keep only upward
        // travel, as a positive one. From a down at 300, a finger at 400 gives -100 for a start
        // pull, and a finger at 500 gives 0 for an end pull.
        float delta = fromStart ? Math.min(initialY - lastY, 0) : Math.max(initialY - lastY, 0);
        // -100 / 2 gives a scroll of -50. With a 168-pixel header, a distance of 50 stays in
        // PULL_TO_REFRESH, and 336 pixels of finger travel reach the release point.
        int scroll = Math.round(delta / FRICTION);
        scrollTo(0, scroll);
        int distance = Math.abs(scroll);
        // Back at zero, a pull that had passed the threshold drops back to PULL_TO_REFRESH; any
        // other state is left as it is.
        if (distance == 0) {
            if (state == State.RELEASE_TO_REFRESH) {
                onPullToRefresh(distance, VERTICAL);
                state = State.PULL_TO_REFRESH;
            }
            return;
        }
        if (distance < getHeaderSize(fromStart)) {
            onPullToRefresh(distance, VERTICAL);
            state = State.PULL_TO_REFRESH;
        } else if (state != State.RELEASE_TO_REFRESH) {
            // Enters RELEASE_TO_REFRESH once per crossing, updating the label without scrolling.
            setState(State.RELEASE_TO_REFRESH, false);
        }
    }

    private void smoothScrollTo(int y) {
        // Stops any running animation so the new one starts from the current scroll.
        scroller.forceFinished(true);
        // Animates over 300 ms from the current offset to y, and computeScroll applies each step.
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps invalidating until the Scroller reports the animation finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}

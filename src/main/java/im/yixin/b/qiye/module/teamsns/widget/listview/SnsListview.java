/*
 * Turns a pull-to-refresh list into one whose top cover view stretches while the user drags down,
 * with a custom spinning indicator in a separate refresh layout. setPullToZoomHeaderView must run
 * first: it stores the cover, the refresh layout and the callback, then waits for the cover's
 * first non-zero layout before installing the touch handler. During a drag the handler moves and
 * fades the indicator and grows the cover by 60% of the drag. On release the cover animates back
 * to its resting height, which is clamped to 220–340 dp, and onRefresh fires if the drag passed
 * the action-bar height. Base-class state callbacks are forwarded to an optional status listener
 * with the current mode.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.common.ui.views.TrigleLoadingView;
import im.yixin.qiye.R;

/**
 * 可伸缩headerview的listview
 * @see {@link PullToRefreshListView}
 */
public class SnsListview extends PullToRefreshListView {

    /**
     * Static and computed once when the class loads by converting dp to pixels; getCoverHeight
     * clamps the cover's resting height between this and HEAD_MAX_HEIGHT.
     */
    private static int HEAD_MIN_HEIGHT = ScreenUtil.dpToPx(220);
    private static int HEAD_MAX_HEIGHT = ScreenUtil.dpToPx(340);

    /**
     * Background image of the header inflated for start-mode layouts; each such layout created
     * replaces the reference.
     */
    private ImageView bkImageView;

    public SnsListview(Context context) {
        super(context);
        init();
    }

    public SnsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnsListview(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public SnsListview(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init();
    }

    private void init() {

    }

    @Override
    protected boolean isLoadingViewEnabled(boolean fromStart) {
        // The loading view is enabled only when fromStart is false.
        return !fromStart;
    }

    /**
     * Optional observer told of every base-class refresh state change; stays null until
     * setStatusChangeListener.
     */
    private SnsListViewStatusChangeListener listener;
    private View mTipsView;

    private View refreshLayout;
    private View cover;
    /**
     * Cover height captured at its first non-zero layout; resetView restores to it, and it stays 0
     * before that layout.
     */
    private int mCoverOriginHeight;

    /**
     * Height the cover shrinks back to after a drag, already clamped by getCoverHeight;
     * addCoverViewHeight can raise it.
     */
    private int coverHeight;
    private int lastCoverHeight = -1; //上次检查的封面高度
    private TrigleLoadingView loadingView;
    private PullToZoomRefreshListener pullToZoomRefreshListener;

    public View getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Requires a refresh layout containing the sns_refreshing_indicator view, because loadingView
     * is cast from it here and used unchecked by the touch and reset code.
     */
    public void setPullToZoomHeaderView(View cover,
                                        View refreshLayout,
                                        PullToZoomRefreshListener pullToZoomRefreshListener) {
        this.refreshLayout = refreshLayout;
        this.cover = cover;
        this.pullToZoomRefreshListener = pullToZoomRefreshListener;

        loadingView = (TrigleLoadingView) this.refreshLayout.findViewById(R.id.sns_refreshing_indicator);
        // Hidden until a downward drag or autoRefreshView makes it visible.
        this.refreshLayout.setVisibility(View.GONE);
        setListLayout();
    }

    /**
     * Installs the touch handler only after the cover has a real height, since coverHeight and
     * mCoverOriginHeight come from that measurement. The layout listener removes itself on the
     * first pass with height above 0, so the handler is set once per call.
     */
    public void setListLayout() {
        final int actionBarHeight = (int) ScreenUtil.getActionBarHeight(getContext());
        final SnsListview listView = this;
        cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cover.getHeight() > 0) {
                    cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    lastCoverHeight = cover.getHeight();
                    coverHeight = getCoverHeight(cover.getHeight());
                    mCoverOriginHeight = cover.getHeight();
                    listView.setOnTouchListener(new View.OnTouchListener() {

                        private float mFirstPosition = 0;
                        private boolean mScaling = false;// 是否正在缩放
                        private boolean needRefresh = false;// 是否需要刷新
                        // Drag distance in pixels, equal to the action-bar height, at which the
                        // indicator stops moving and a release will trigger a refresh.
                        private int initLoadingPos = actionBarHeight; //刷新UI刷新位置

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    // While not scaling, each event at scroll position 0
                                    // re-anchors mFirstPosition at the finger, so the first event
                                    // gives distance 0 and then sets mScaling; from then on
                                    // distance is measured from that anchor. When not at the top,
                                    // the event falls through to performClick and returns false.
                                    if (!mScaling) {
                                        if (listView.getScrollY() == 0) {
                                            mFirstPosition = event.getY();// 滚动到顶部时记录位置，否则正常返回
                                        } else {
                                            break;
                                        }
                                    }
                                    int distance = (int) (event.getY() - mFirstPosition);
                                    // A drag at or above the anchor hides the indicator at once
                                    // and cancels any pending refresh.
                                    if (distance <= 0) {
                                        resetRefreshView(false);
                                        needRefresh = false;
                                    } else if (distance < initLoadingPos) {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setY(distance);

                                        // Example with a 168 px action bar: a drag of 84 px puts
                                        // the indicator at y 84 with progress and alpha 0.5.
                                        float percent = (float) distance / (float) (initLoadingPos);
                                        loadingView.updateProgress(percent);
                                        refreshLayout.setAlpha(percent);
                                        needRefresh = false;
                                    } else {
                                        // Past the threshold the indicator is pinned at the
                                        // action-bar height while progress keeps rising above 1;
                                        // for example a 200 px drag with a 168 px bar gives about
                                        // 1.19, and release will refresh.
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setY(initLoadingPos);

                                        //刷新内容加载
                                        float percent = (float) (distance) / (float) (initLoadingPos);
                                        loadingView.updateProgress(percent);
                                        needRefresh = true;
                                    }

                                    // The cover grows by 60% of the drag, truncated; for example
                                    // 84 px of drag adds 50 px to coverHeight. A negative drag
                                    // returns false so the list handles the event and the cover is
                                    // not resized.
                                    int delty = (int) ((event.getY() - mFirstPosition) * 0.6);
                                    if (delty < 0) {
                                        return false;
                                    }
                                    mScaling = true;
                                    ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
                                    layoutParams.height = coverHeight + delty;
                                    cover.setLayoutParams(layoutParams);

                                    return true;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:

                                    // Restores full opacity that the partial-drag branch may have
                                    // lowered.
                                    refreshLayout.setAlpha(1f);
                                    if (mScaling) { //如果有缩放
                                        loadingView.startRotateBack();
                                        mScaling = false;
                                        final ViewGroup.LayoutParams coverLayoutParams = cover.getLayoutParams();
                                        // Animates from the stretched height back to the clamped
                                        // resting height over 400 ms, reusing the same
                                        // LayoutParams object on every frame.
                                        ValueAnimator animator = ValueAnimator.ofInt(coverLayoutParams.height, coverHeight);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int height = (Integer) valueAnimator.getAnimatedValue();
                                                coverLayoutParams.height = height;
                                                cover.setLayoutParams(coverLayoutParams);
                                            }
                                        });
                                        //回缩动画时长
                                        animator.setDuration(400);
                                        animator.start();
                                    }
                                    // The refresh callback runs 500 ms after release and
                                    // needRefresh is cleared first so it fires once per drag;
                                    // otherwise the indicator is hidden immediately.
                                    if (needRefresh && pullToZoomRefreshListener != null) {
                                        needRefresh = false;
                                        getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pullToZoomRefreshListener.onRefresh();
                                            }
                                        }, 500);
                                    } else {
                                        resetRefreshView(false);
                                    }
                                    break;
                            }
                            v.performClick();
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the indicator when the header views are set, then starts the base class's refreshing
     * state.
     */
    public void autoRefreshView() {
        if(refreshLayout!=null && loadingView != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        setRefreshing();
    }

    /**
     * Moves the indicator back to the action-bar height. With delay true, hiding waits for the
     * indicator's rotation-end callback and then fades out over 200 ms; with false it is hidden at
     * once.
     */
    public void resetRefreshView(boolean delay) {
        refreshLayout.setY(ScreenUtil.getActionBarHeight(getContext()));
        if (delay) {
            loadingView.rotateEndListener = new TrigleLoadingView.OnRotateEndListener() {
                @Override
                public void onRotateEnd() {
                    doResetRefreshView(true);
                }
            };
        } else {
            doResetRefreshView(false);
        }
    }

    private void doResetRefreshView(boolean alpha) {
        if (alpha) { //消失
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    closeLoadingView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            refreshLayout.startAnimation(alphaAnimation);
        } else {
            closeLoadingView();
        }
    }

    /**
     * Hides the indicator and resets its state; clearing rotateEndListener stops a later rotation
     * end from running a delayed hide again.
     */
    private void closeLoadingView() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.state = 1;
        loadingView.reset();
        loadingView.rotateEndListener = null;
    }

    public void setStatusChangeListener(SnsListViewStatusChangeListener listener) {
        this.listener = listener;
    }


    /**
     * Clears the pull and release labels for every mode, and the refreshing label for every mode
     * except PULL_FROM_END. Only start-mode layouts built through createLoadingLayout get the
     * inflated header, inserted as the first child.
     */
    private LoadingLayout createLoadingLayoutInternal(Context context, Mode mode, TypedArray attrs, boolean lv) {
        LoadingLayout layout = super.createLoadingLayout(context, mode, attrs);
        layout.setPullLabel(null);
        layout.setReleaseLabel(null);

        switch (mode) {
            case PULL_FROM_END:
                break;

            case PULL_FROM_START:
            default:
                layout.setRefreshingLabel(null);
                break;
        }

        if (mode == Mode.PULL_FROM_START && !lv) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.plugin_sns_ptr_header, null);
            bkImageView = (ImageView) headerView.findViewById(R.id.plugin_sns_ptr_header_bk);
            layout.addView(headerView, 0);
        }
        return layout;
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return createLoadingLayoutInternal(context, mode, attrs, false);
    }

    @Override
    protected LoadingLayout createLvLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return createLoadingLayoutInternal(context, mode, attrs, true);
    }

    /**
     * Pull-from-end layouts report a header size of 0; start layouts keep the base size.
     */
    @Override
    protected int getHeaderSize(boolean isPullFromStart) {

        if (isPullFromStart) {
            return super.getHeaderSize(true);
        } else {
            return 0;
        }
    }

    public View getCover() {
        return cover;
    }

    /**
     * Each forwarding override runs the base behaviour first, then notifies the listener, if one
     * is set, with the current mode.
     */
    @Override
    protected void onPullToRefresh(int distance, int orientation) {
        super.onPullToRefresh(distance, orientation);
        if (listener != null) {
            listener.onPullToRefresh(getCurrentMode(), distance, orientation);
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (listener != null) {
            listener.onReleaseToRefresh(getCurrentMode());
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (listener != null) {
            listener.onRefreshing(getCurrentMode());
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (listener != null) {
            listener.onReset(getCurrentMode());
        }
    }

    public void setCover(View cover) {
        this.cover = cover;
    }

    public void setTipsView(View tipsView) {
        this.mTipsView = tipsView;
    }

    /**
     * Restores the cover to its first measured height, adding the tips view's measured height when
     * it is visible; does nothing if no tips view was set.
     */
    public void resetView() {
        if (mTipsView != null) {
            if (mTipsView.getVisibility() == View.VISIBLE) {
                putCoverViewHeight(mCoverOriginHeight + mTipsView.getMeasuredHeight());
            } else {
                putCoverViewHeight(mCoverOriginHeight);
            }
        }
    }

    protected void putCoverViewHeight(int height) {
        if (cover == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        layoutParams.height = height;
        cover.setLayoutParams(layoutParams);
    }

    /**
     * Grows the cover only when its layout height is a positive pixel value, so MATCH_PARENT,
     * WRAP_CONTENT and 0 are left alone. It also updates coverHeight so later shrink animations
     * return to the new size, for example 600 px plus 100 gives 700, which is clamped to the 340
     * dp maximum in pixels.
     */
    public void addCoverViewHeight(int addHeight) {
        if (cover == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        if (layoutParams.height > 0) { //防止为0时增加
            layoutParams.height += addHeight;
            coverHeight = getCoverHeight(layoutParams.height);
        }
        cover.setLayoutParams(layoutParams);
    }

    /**
     * Clamps a height into HEAD_MIN_HEIGHT..HEAD_MAX_HEIGHT, so 180 dp becomes 220 dp, 400 dp
     * becomes 340 dp and 300 dp stays 300 dp.
     */
    private int getCoverHeight(int height) {
        int min = Math.max(HEAD_MIN_HEIGHT, height);
        return Math.min(HEAD_MAX_HEIGHT, min);
    }


    public interface PullToZoomRefreshListener {
        void onRefresh();
    }
}

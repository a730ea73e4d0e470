/*
 * A horizontal strip of tabs kept in step with a CustomViewPager. addTabs builds one tab view per
 * adapter page and wires up click, double-tap and selection handling. After the next layout, it
 * colours the current tab and scrolls to it. From then on the pager's page callbacks drive the
 * strip: onPageScrolled follows the swipe, onPageSelected recolours the tabs, and the idle state
 * re-anchors the strip on the current item. These callbacks share currentPosition, which
 * SavedState carries across state saving.
 */
package im.yixin.b.qiye.common.ui.views.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.qiye.R;

@SuppressWarnings("UnusedDeclaration")
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Must be assigned, with its adapter, before addTabs runs and before the pager reports an idle
     * state, because both read it directly.
     */
    public CustomViewPager viewPager;

    /**
     * Number of tabs built by the last addTabs call. It is 0 until then, which makes scrollToChild
     * do nothing.
     */
    private int tabCount;

    public int currentPosition = 0;

    /**
     * Fraction of the swipe from currentPosition toward the next page, from 0 up to 1.
     */
    private float positionOffset = 0;

    private Paint rectPaint;

    private Paint dividerPaint;

    private int indicatorColor = 0xFF0888FF;

    /**
     * Read through getResources() during field initialisation, before the constructor body runs.
     */
    private int underlineColor = getResources().getColor(R.color.skin_page_tab_underline_color);

    private int dividerColor = 0;

    private int selectedTextColorRes = R.color.txt_green;

    private int textColorRes = R.color.color_grey_999999;

    private boolean shouldExpand = true;

    /**
     * Given in dp and converted to pixels in the constructor. It is how far a scrolled-to tab is
     * kept from the left edge.
     */
    private int scrollOffset = 52;

    private int indicatorHeight = 3;

    /**
     * Unlike the other sizes, this one is converted with the pixel unit, so it stays 2px at any
     * density.
     */
    private int underlineHeight = 2;

    private int dividerPadding = 12;

    private int tabPaddingLeftRight = 0;

    private int dividerWidth = 1;

    private int lastScrollX = 0;

    private LinearLayout.LayoutParams tabLayoutParams;

    public LinearLayout tabsContainer;

    public OnTabClickListener tabClickListener = null;
    public OnTabDoubleTapListener tabDoubleTapListener = null;
    public TabViewProvider tabViewProvider = null;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabsContainer.setLayoutParams(llParams);
        addView(tabsContainer);

        // The defaults are converted from dp to pixels first, so the styled attributes below can
        // override them with pixel sizes.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor,
                underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        selectedTextColorRes = a.getResourceId(1, R.color.txt_green);
        textColorRes = a.getResourceId(1, R.color.color_grey_999999);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight,
                indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight,
                underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding,
                dividerPadding);
        tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight,
                tabPaddingLeftRight);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset,
                scrollOffset);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);

        a.recycle();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        // Every tab shares these params: zero width with weight 1, so the tabs split the strip's
        // width equally.
        tabLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        this.positionOffset = positionOffset;

        // The scroll follows the swipe by the same fraction of the current tab's width. For
        // example, offset 0.5 on a 200px tab shifts the strip by 100px.
        int offset = (int) (positionOffset * tabsContainer.getChildAt(position).getWidth());
        scrollToChild(position, offset);

        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Once the pager settles, the strip snaps back to the exact start of the current item,
            // dropping any leftover fraction.
            scrollToChild(viewPager.currentItem, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateTabStyles(position);
    }

    public final void addTabs() {
        // remove all views
        tabsContainer.removeAllViews();

        // Rebuilds all tabs from scratch on each call. The adapter must give a non-null title for
        // every page.
        tabCount = viewPager.adapter.getCount();

        for (int position = 0; position < tabCount; position++) {

            String title = viewPager.adapter.getPageTitle(position).toString();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            View tabView = null;
            boolean isCompact = false;
            // A provider may supply its own layout, where 0 means use the default, and may ask for
            // compact text. Without a provider, the default layout is used.
            if (tabViewProvider != null) {
                int layoutId = tabViewProvider.getTabLayoutId();
                if (layoutId != 0) {
                    tabView = inflater.inflate(layoutId, null);
                }
                isCompact = tabViewProvider.isCompactLayout();
            }

            if (tabView == null) {
                tabView = inflater.inflate(R.layout.main_tab_cell_layout, null);
            }

            // Either view may be missing from the layout, and each is styled only if it is
            // present.
            TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title_label);
            TextView tabNewMsgLabel = (TextView) tabView.findViewById(R.id.tab_new_msg_label);

            // Condensed text applies only on screens of density 1.5 or less, and only for compact
            // layouts.
            boolean condensed = ScreenUtil.density <= 1.5 && isCompact;

            Resources res = getContext().getResources();
            if (tabTitle != null) {
                tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_size_12));
                tabTitle.setText(title);
            }

            if (tabNewMsgLabel != null) {
                tabNewMsgLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(condensed ? R.dimen.text_size_9 : R.dimen.text_size_11
                ));
            }

            tabView.setFocusable(true);

            final int currentTabPos = position;
            tabView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown reports a tab click. Otherwise, or when no
                    // click listener is set, the pager jumps to that page without animation.
                    if (viewPager.currentItem == currentTabPos && tabClickListener != null) {
                        tabClickListener.onTabClick(currentTabPos);
                    } else {
                        viewPager.setCurrentItem(currentTabPos, false);
                    }
                }
            });

            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (tabDoubleTapListener != null) {
                        tabDoubleTapListener.onTabDoubleTap(currentTabPos);
                    }
                    return true;
                }
            });
            // Returns false, so the gesture detector only watches the events and the click
            // listener still receives them.
            tabView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            tabsContainer.addView(tabView, position, tabLayoutParams);
        }

        // Runs once, after the tabs are laid out, and removes itself first. scrollToChild needs
        // the child left positions, which are only valid after layout. Versions below 16 offer
        // only the older removal method.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                currentPosition = viewPager.currentItem;
                updateTabStyles(currentPosition);
                scrollToChild(currentPosition, 0);
            }
        });
    }

    /**
     * Expects every tab root to be a LinearLayout holding a title view and an icon view. The
     * selected tab gets the selected colour and the second icon of its MainTab entry, and the
     * other tabs get the first icon.
     */
    private void updateTabStyles(int position) {
        int childCount = tabsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {

            LinearLayout tabContainer = (LinearLayout) tabsContainer.getChildAt(i);
            TextView tabTextView = (TextView) tabContainer.findViewById(R.id.tab_title_label);
            ImageView tabIcon = (ImageView) tabContainer.findViewById(R.id.tab_icon);
            if (i == position) {
                tabTextView.setTextColor(getResources().getColor(selectedTextColorRes));
                tabIcon.setBackgroundResource(
                        MainTab.fromIndex(i).iconResIds[1]);
            } else {
                tabTextView.setTextColor(getResources().getColor(textColorRes));
                tabIcon.setBackgroundResource(
                        MainTab.fromIndex(i).iconResIds[0]);
            }
        }
    }

    /**
     * Scrolls so the target tab's left edge plus offset sits scrollOffset pixels from the strip's
     * left edge. The exception is the first tab at rest, which stays flush at 0. Example: a tab at
     * left 300 with offset 0 and scrollOffset 104 gives 196. lastScrollX lets a repeated target
     * skip the scrollTo call.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Restores only the saved tab index. The scroll itself is not replayed here.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.scrollPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.scrollPosition = currentPosition;
        return savedState;
    }

    static class SavedState extends BaseSavedState {
        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * The tab index is written after the superclass state and read back in the same order.
         */
        int scrollPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollPosition);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int tabPosition);
    }

    public interface OnTabDoubleTapListener {
        void onTabDoubleTap(int tabPosition);
    }

    /**
     * In the default provider, a layout id of 0 makes addTabs fall back to its own layout, and
     * compact text is off. Override either method to change this.
     */
    public static class TabViewProvider {
        public int getTabLayoutId() {
            return 0;
        }

        public boolean isCompactLayout() {
            return false;
        }
    }
}

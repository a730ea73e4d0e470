/*
 * Shows a horizontal breadcrumb bar of departments, one TextView per level, with each crumb's tag
 * holding its department id. init reads the id from the fragment arguments and fills the bar
 * through addItem. Clicking a crumb removes every crumb after it and reports the chosen id to
 * OnItemClickListener, and onBackKeyDown reuses this by clicking the second-to-last crumb. After
 * each change a delayed runnable decides whether the two spot views appear and scrolls to the end;
 * scroll callbacks then switch the spots between visible and invisible. init runs from
 * onActivityCreated, so a listener set before then is told when id "0" is replaced.
 */
package im.yixin.b.qiye.module.contact;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.scrollview.ScrollListenHorizontalScrollView;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.qiye.R;

import java.util.List;

public class NavigationFragment extends TFragment implements View.OnClickListener, ScrollListenHorizontalScrollView.OnScrollListener {

    private static final String DEPART_ID = null;
    private LinearLayout mNavigationLayout;
    private View mLeftSpot;
    private View mRightSpot;
    private View mRootView;
    private String currentDepId;
    private ScrollListenHorizontalScrollView mScrollView;
    private OnItemClickListener onItemClickListener;
    private OnPopScrollPositionListener onPopScrollPositionListener;

    /**
     * Posted 50 ms after each add or pop, so the container has re-measured its new width before
     * the spots are decided.
     */
    private Runnable updateSpotRunnable = new Runnable() {
        @Override
        public void run() {
            updateSpotShow();
        }
    };

    // 滚动到最低部
    private Runnable mScrollToBottom = new Runnable() {
        @Override
        public void run() {
            // Scrolls so the right edge shows the last crumb, e.g. a 800px container in a 600px
            // scroll view gives scrollTo(200, 0); when the crumbs fit, offset is zero or negative
            // and nothing moves.
            int offset = mNavigationLayout.getMeasuredWidth() - mScrollView.getWidth();
            if (offset > 0) {
                mScrollView.scrollTo(offset, 0);
                updateSpotVisibility();
            }
        }
    };

    /**
     * Caches the first non-zero scroll view width; it stays 0 until the view has been laid out,
     * and updateSpotShow keeps reading the live width until then.
     */
    private int scrollWidth;

    public int getCurrentIndex() {
        // The last crumb is the current level; an empty bar gives -1.
        return mNavigationLayout.getChildCount() - 1;
    }

    public String getCurrentDepId(){
        TextView view = (TextView) mNavigationLayout.getChildAt(getCurrentIndex());
        // getChildAt(-1) on an empty bar yields null, so the id read from the arguments is
        // returned instead.
        return view == null ? currentDepId : (String) view.getTag();
    }

    /**
     * 创建以指定部门为当前位置的导航
     */
    public static NavigationFragment newNavigationFragment(String id) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle bundle = new Bundle();
        // init reads the id back with this same key.
        bundle.putString(DEPART_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnPopScrollPositionListener(OnPopScrollPositionListener onPopScrollPositionListener) {
        this.onPopScrollPositionListener = onPopScrollPositionListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_fragment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mRootView = findView(R.id.root);
        mNavigationLayout = (LinearLayout) findView(R.id.navigation_container);
        mScrollView = (ScrollListenHorizontalScrollView) findView(R.id.scroll_view);
        mLeftSpot = findView(R.id.spot_left);
        mRightSpot = findView(R.id.spot_right);
        // Registers this fragment so onScrollChanged can refresh the spots while the user scrolls.
        mScrollView.onScrollListener = this;

        currentDepId = getArguments().getString(DEPART_ID);
        // The id "0" is replaced by its first child department before the path is built. If the
        // cache has none, the bar stays empty and the listener is not called.
        if ("0".equals(currentDepId)) {
            Department department = DepartmentDataCache.getInstance().getFirstChildDepartment(currentDepId);
            if (department == null) {
                return;
            }
            currentDepId = department.getDeptId();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(currentDepId, department.getName());
            }
        }

        // The list is walked from its end, so its last entry becomes the leftmost crumb and the
        // requested department ends up as the current (last) crumb.
        List<Department> cpDepartments = DepartmentDataCache.getInstance().getSuperDepartments(currentDepId);

        for (int i = cpDepartments.size() - 1; i >= 0; i--) {
            addItem(cpDepartments.get(i).getDeptId(), cpDepartments.get(i).getName());
        }
    }

    /**
     * Returns true when it popped one level; with one crumb or none it returns false so the caller
     * handles the back key itself.
     */
    public boolean onBackKeyDown() {
        if (mNavigationLayout != null && mNavigationLayout.getChildCount() > 1) {
            mNavigationLayout.getChildAt(mNavigationLayout.getChildCount() - 2).performClick();
            return true;
        }
        return false;
    }

    /**
     * 收到通讯录更新时刷新导航
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        // Rebuilds only while currentDepId is still "0", as after init stopped early because the
        // cache had no first child, so no crumbs exist yet to be duplicated.
        if (remote.action == 2118) {
            if("0".equals(currentDepId)){
                init();
            }
        }
    }

    /**
     * 增加一个 item
     *
     * @param depId 部门 id
     * @param title 部门名
     */
    public void addItem(String depId, String title) {
        // The count before adding decides styling: the first crumb gets no arrow, while any later
        // one gets the arrow icon and turns the previous crumb into a green entry with a 10dp
        // right margin.
        int count = mNavigationLayout.getChildCount();
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setTextColor(getResources().getColor(R.color.color_black_ff999999));
        tv.setTextSize(14);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        if (count > 0) {
            final Drawable dw = getResources().getDrawable(R.drawable.list_next);
            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
            tv.setCompoundDrawables(dw, null, null, null);

            tv.setCompoundDrawablePadding(ScreenUtil.dpToPx(10.0F));
            TextView last = (TextView) mNavigationLayout.getChildAt(count - 1);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) last.getLayoutParams();
            lp.rightMargin = ScreenUtil.dpToPx(10.0F);
            last.setLayoutParams(lp);
            last.setTextColor(getResources().getColor(R.color.txt_green));
        }

        // The tag carries the department id that onClick and getCurrentDepId read back.
        tv.setTag(depId);
        tv.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mNavigationLayout.addView(tv, layoutParams);
        mNavigationLayout.postDelayed(updateSpotRunnable, 50);
    }

    /**
     * 顶部单击事件处理
     */
    @Override
    public void onClick(View v) {
        int count = mNavigationLayout.getChildCount();
        // With a single crumb there is nowhere to go back to, so clicks are ignored and no
        // listener is called.
        if (count <= 1) {
            return;
        }

        int where = mNavigationLayout.indexOfChild(v);
        // Example: with 4 crumbs, clicking index 1 calls onPopScrollPosition(1, 4) before removal,
        // then removeViews(2, 2) leaves 2 crumbs; clicking the last crumb skips this callback and
        // removes nothing.
        if (onPopScrollPositionListener != null && where != mNavigationLayout.getChildCount() - 1) {
            onPopScrollPositionListener.onPopScrollPosition(where, mNavigationLayout.getChildCount());
        }
        mNavigationLayout.removeViews(where + 1, mNavigationLayout.getChildCount() - 1 - where);
        currentDepId = (String) v.getTag();

        // The item listener is called even when the current (last) crumb is clicked.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(currentDepId, ((TextView) v).getText().toString());
        }
        // Undoes the styling addItem gave the crumb: grey text and no right margin mark it as the
        // current level again.
        TextView last = (TextView) mNavigationLayout.getChildAt(mNavigationLayout.getChildCount() - 1);
        last.setTextColor(getResources().getColor(R.color.color_black_ff999999));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) last.getLayoutParams();
        lp.rightMargin = 0;
        last.setLayoutParams(lp);
        mNavigationLayout.postDelayed(updateSpotRunnable, 50);
    }

    /**
     * 动态更新spot显示
     */
    private void updateSpotVisibility() {
        // A spot set GONE by updateSpotShow because the crumbs fit stays GONE; otherwise the left
        // spot is hidden at scrollX 0 and the right one when width plus scrollX equals the content
        // width, meaning the view is scrolled to the end.
        if (mLeftSpot.getVisibility() != View.GONE) {
            mLeftSpot.setVisibility(mScrollView.getScrollX() == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        if (mRightSpot.getVisibility() != View.GONE) {
            mRightSpot.setVisibility(mScrollView.getWidth() + mScrollView.getScrollX() == mScrollView.getChildAt(0)
                    .getMeasuredWidth() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void updateSpotShow() {
        scrollWidth = scrollWidth == 0 ? mScrollView.getWidth() : scrollWidth;
        // Both spots are shown only when the crumbs are wider than the scroll view; scrolling then
        // hides whichever side is at its edge.
        if (mNavigationLayout.getMeasuredWidth() > scrollWidth) {
            mLeftSpot.setVisibility(View.VISIBLE);
            mRightSpot.setVisibility(View.VISIBLE);
            mRootView.invalidate();
        } else {
            mLeftSpot.setVisibility(View.GONE);
            mRightSpot.setVisibility(View.GONE);
            mRootView.invalidate();
        }

        // Scrolling is posted again so it runs after the spot visibility change has been laid out.
        mNavigationLayout.post(mScrollToBottom);
    }

    @Override
    public void onScrollChanged(int l, int t) {
        updateSpotVisibility();
    }

    /**
     * Receives the clicked index and the crumb count before the later crumbs are removed.
     */
    public interface OnPopScrollPositionListener {
        void onPopScrollPosition(int index, int count);
    }

    public interface OnItemClickListener {
        void onItemClick(String depId, String name);
    }
}

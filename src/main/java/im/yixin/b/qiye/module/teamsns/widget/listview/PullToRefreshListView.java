/*
 * Lets the list be pulled from either end to refresh, with an in-list loading row standing in for
 * the pulled indicator during the refresh. createRefreshableView builds the inner ListView with a
 * permanent header frame for the start-side row. The isReadyForPull methods tell the base class
 * when the list sits at an edge. onRefreshing shows the row for the pulled side, adding a footer
 * row only when needed. onReset hides the header row and drops the footer. The public setters pass
 * straight through to the inner ListView.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh. While it refreshes, the side being refreshed shows a
 * loading row inside the list (when isLoadingViewEnabled allows it for that side) instead of the
 * pulled indicator. The start side's loading row is the list's header row, always there (empty
 * until it refreshes), so the adapter's rows start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Set in createRefreshableView and kept for the view's life; onReset uses it without a null
     * check, so createRefreshableView must have run before any reset.
     */
    private LoadingLayout lvHeaderLoading;
    /**
     * Null except during a pull-from-end refresh, when onRefreshing adds it as a footer; onReset
     * removes it and clears it again.
     */
    private LoadingLayout lvFooterLoading;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Gives the inner list the platform's standard list id, so code that looks the list up by
        // that id can find it.
        listView.setId(android.R.id.list);
        FrameLayout header = new FrameLayout(context);
        lvHeaderLoading = createLvLoadingLayout(context, Mode.PULL_FROM_START, null);
        lvHeaderLoading.setVisibility(GONE);
        header.addView(lvHeaderLoading, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Not selectable and carrying no data, so taps on the header row are not treated as item
        // clicks.
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list has nothing to scroll, so a pull may start at once.
        if (list.getCount() == 0) {
            return true;
        }
        // Any first visible position above zero means the header row has scrolled off, so the list
        // is not at its top.
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // The first row must sit at or below the top padding, meaning the list is fully scrolled
        // up; a missing child counts as ready.
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        // The count includes the header and any footer; for example, with a header and 20 rows the
        // count is 21, so the last visible position must be 20.
        if (list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last child's bottom must not pass the bottom padding, meaning the list is fully
        // scrolled down.
        return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /**
     * Whether the in-list loading row is used on that side (fromStart: the start side).
     */
    protected boolean isLoadingViewEnabled(boolean fromStart) {
        return true;
    }

    /**
     * The loading row put inside the list while refreshing.
     */
    protected LoadingLayout createLvLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context, mode);
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        // Any current mode other than PULL_FROM_END is treated as the start side.
        boolean fromStart = getCurrentMode() != Mode.PULL_FROM_END;
        // With the in-list row disabled for this side, the base class handles the refresh and any
        // scroll as requested.
        if (!isLoadingViewEnabled(fromStart)) {
            super.onRefreshing(doScroll);
            return;
        }
        ListView list = getRefreshableView();
        LoadingLayout row;
        if (fromStart) {
            row = lvHeaderLoading;
        } else {
            // Created only on the first end refresh after a reset; a repeated refresh reuses the
            // footer already added.
            if (lvFooterLoading == null) {
                lvFooterLoading = createLvLoadingLayout(getContext(), Mode.PULL_FROM_END, null);
                list.addFooterView(lvFooterLoading, null, false);
            }
            row = lvFooterLoading;
        }
        row.setVisibility(VISIBLE);
        row.refreshing();
        // Passing false keeps the base class from scrolling to its own indicator; scrollTo(0, 0)
        // then settles the widget at rest while the in-list row shows the progress.
        super.onRefreshing(false);
        scrollTo(0, 0);
        if (fromStart) {
            list.setSelection(0);
        } else {
            // Count minus one is the footer row, so the loading row scrolls into view.
            list.setSelection(list.getCount() - 1);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // The header frame stays in the list and is only hidden, but the footer is removed so an
        // end loading row does not linger below the data.
        lvHeaderLoading.setVisibility(GONE);
        if (lvFooterLoading != null) {
            getRefreshableView().removeFooterView(lvFooterLoading);
            lvFooterLoading = null;
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}

/*
 * Installs one internal scroll listener on the ListView. That listener passes each scroll event to
 * the listeners kept in scrollListeners and then runs checkLoad. A load fires at most once until
 * finishLoading clears the loading flag. Loads stop after setLoadedCount reports zero and resume
 * only after a later positive count.
 */
package im.yixin.b.qiye.common.ui.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that asks for more data when the user reaches its end (or its start, for
 * RefreshMode.START): loadMoreListener.onLoadMore() / onRefresh(). The owner reports with
 * setLoadedCount how many items a load brought (0: nothing more to load) and calls
 * finishLoading when done.
 */
public class AutoRefreshListView extends ListView {

    public enum RefreshMode {
        START, END, BOTH
    }

    public interface OnLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * START triggers only onRefresh at the top, END only onLoadMore at the bottom, and BOTH either
     * one. The bottom case is tested first, so a list that is at both ends at once gets
     * onLoadMore.
     */
    public RefreshMode refreshMode = RefreshMode.END;

    public OnLoadMoreListener loadMoreListener;

    /**
     * Callers' scroll listeners are kept here because setOnScrollListener is overridden to fill
     * this list, which leaves the internal listener installed in init in place.
     */
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    /**
     * Set by checkLoad and cleared only by finishLoading; if the owner never calls finishLoading,
     * no further load is requested.
     */
    private boolean loading;

    private boolean hasMore = true;

    public AutoRefreshListView(Context context) {
        super(context);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Calls super directly because this class's own setOnScrollListener only fills
        // scrollListeners.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                checkLoad(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Drops every listener added earlier through addOnScrollListener, matching the
        // single-listener contract of the base method.
        scrollListeners.clear();
        if (l != null) {
            scrollListeners.add(l);
        }
    }

    private void checkLoad(int first, int visible, int total) {
        // A total or visible count of zero means an empty or not yet laid out list, where the end
        // tests below would fire wrongly.
        if (loading || !hasMore || loadMoreListener == null || total == 0 || visible == 0) {
            return;
        }
        // Example: first 10, visible 5, total 15 gives 15 >= 15, so onLoadMore runs.
        if (refreshMode != RefreshMode.START && first + visible >= total) {
            loading = true;
            loadMoreListener.onLoadMore();
        } else if (refreshMode != RefreshMode.END && first == 0 && visible < total) {
            loading = true;
            loadMoreListener.onRefresh();
        }
    }

    /** How many items the last load brought; 0 means there is nothing more to load. */
    public void setLoadedCount(int count) {
        // Any count of zero or below stops further loads until a positive count arrives.
        hasMore = count > 0;
    }

    public void finishLoading() {
        loading = false;
    }
}

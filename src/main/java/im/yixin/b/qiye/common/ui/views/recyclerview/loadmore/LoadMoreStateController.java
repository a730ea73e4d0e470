/*
 * Holds a load-more footer's state and maps it onto three footer views in a RecyclerViewHolder.
 * The caller sets state to one of the four constants and then calls applyState on the footer
 * holder. Visibility is changed through RecyclerViewHolder.setViewVisible, so the holder's layout
 * must contain all three view ids.
 */
package im.yixin.b.qiye.common.ui.views.recyclerview.loadmore;

import im.yixin.b.qiye.common.ui.views.recyclerview.holder.RecyclerViewHolder;
import im.yixin.qiye.R;

public abstract class LoadMoreStateController {
    public static final int IDLE = 1;
    public static final int LOADING = 2;
    public static final int FAIL = 3;
    public static final int END = 4;

    public int state = IDLE;

    public boolean autoLoad = false;

    /**
     * LOADING, FAIL and END each show exactly one of the three views and hide the other two; IDLE
     * and any unknown value leave the current visibility untouched.
     */
    public final void applyState(RecyclerViewHolder holder) {
        switch (state) {
            case LOADING:
                setLoadingVisible(holder, true);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            case FAIL:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, true);
                setLoadEndVisible(holder, false);
                break;
            case END:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, true);
                break;
            case IDLE:
                break;
        }
    }

    /**
     * If the holder has no view with this id, getView returns null and setViewVisible throws a
     * NullPointerException.
     */
    private static void setLoadingVisible(RecyclerViewHolder holder, boolean visible) {
        holder.setViewVisible(R.id.load_more_loading_view, visible);
    }

    private static void setLoadFailVisible(RecyclerViewHolder holder, boolean visible) {
        holder.setViewVisible(R.id.load_more_load_fail_view, visible);
    }

    private static void setLoadEndVisible(RecyclerViewHolder holder, boolean visible) {
        holder.setViewVisible(R.id.load_more_load_end_view, visible);
    }
}

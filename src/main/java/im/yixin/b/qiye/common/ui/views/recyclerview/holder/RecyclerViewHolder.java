/*
 * Wraps a RecyclerView item view and caches its child views by id, so repeated lookups during
 * rebinding skip findViewById. setViewVisible builds on getView, and both return values that allow
 * call chaining at the call site.
 */
package im.yixin.b.qiye.common.ui.views.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.LinkedHashSet;

public final class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    private final SparseArray<View> viewCache = new SparseArray<>();

    private final LinkedHashSet<Integer> selectedIds = new LinkedHashSet<>();

    private final LinkedHashSet<Integer> expandedIds = new LinkedHashSet<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space; returns
     * this for chaining.
     */
    public final RecyclerViewHolder setViewVisible(int viewId, boolean visible) {
        View v = getView(viewId);
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }
}

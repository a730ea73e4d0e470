/*
 * Holds the RecyclerView and the item list given at construction for subclasses. The list is kept,
 * not copied, so caller changes show once the adapter is notified.
 */
package im.yixin.b.qiye.common.ui.views.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import im.yixin.b.qiye.common.ui.views.recyclerview.holder.BaseViewHolder;

/**
 * A RecyclerView adapter over a list of items.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected final RecyclerView recyclerView;

    protected final List<T> data;

    public BaseRecyclerAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }
}

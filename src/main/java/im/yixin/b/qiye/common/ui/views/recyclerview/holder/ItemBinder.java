/*
 * Declares the contract for a binder that fills a RecyclerViewHolder from data, given the adapter
 * position and whether the list is scrolling.
 */
package im.yixin.b.qiye.common.ui.views.recyclerview.holder;

import android.support.v7.widget.RecyclerView;

/**
 * Data & ViewHolder绑定。
 *
 * 将数据展现到实际ViewHolder中。
 */
public abstract class ItemBinder<T extends RecyclerView.Adapter, V extends RecyclerViewHolder, K> {

    public abstract void bind(V holder, K items, int position,  boolean isScrolling);
}

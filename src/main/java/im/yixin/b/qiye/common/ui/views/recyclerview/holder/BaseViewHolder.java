package im.yixin.b.qiye.common.ui.views.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseMultiItemAdapter. Subclasses have a constructor taking the row's view and show
 * an item in onBind.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Shows the item at the position. */
    public abstract void onBind(Object item, int position);
}

package im.yixin.b.qiye.common.ui.adapter;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A row holder of a HolderAdapter.
 */
public abstract class BaseViewHolder extends ItemViewHolder {

    @Override
    protected HolderAdapter getAdapter() {
        return (HolderAdapter) adapter;
    }
}

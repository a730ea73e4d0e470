package im.yixin.b.qiye.common.ui.adapter;

import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

/**
 * Tells a HolderAdapter which BaseViewHolder class shows the item at each position.
 */
public interface HolderFactory extends ViewTypeProvider {
}

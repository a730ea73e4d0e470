/*
 * Selector adapter fixed to multiSelect false that also keeps a PositionClickListener;
 * ContactSelectShowAllActivity passes itself here and its onPositionClick removes the tapped
 * entry.
 */
package im.yixin.b.qiye.module.selector.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

/**
 * 可选择的好友列表 adapter
 */
public final class SelectableContactAdapter extends SelectorAdapter {

    public PositionClickListener listener;

    /**
     * constructor
     *
     * @param strategy    group 策略
     * @param provider    数据 provider
     * @param clickListener 点击监听器
     */
    public SelectableContactAdapter(Context context, ContactGroupStrategy strategy, IDataProvider provider, PositionClickListener clickListener) {
        super(context, strategy, provider, false);
        this.listener = clickListener;
    }

    public interface PositionClickListener {
        void onPositionClick(int position);
    }
}

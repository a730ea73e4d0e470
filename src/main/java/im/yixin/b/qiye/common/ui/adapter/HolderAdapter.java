package im.yixin.b.qiye.common.ui.adapter;

import android.content.Context;

import java.util.List;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;

/**
 * A list adapter whose rows are made by the holders a HolderFactory names.
 */
public class HolderAdapter<T> extends BaseListAdapter<T> {

    public HolderAdapter(Context context, List<T> items, HolderFactory holderFactory) {
        super(context, items, holderFactory);
    }
}

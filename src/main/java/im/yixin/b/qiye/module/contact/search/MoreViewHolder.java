/*
 * Row view for a MoreItem: it inflates the layout once, and each refresh only toggles the bottom
 * divider.
 */
package im.yixin.b.qiye.module.contact.search;

import android.view.LayoutInflater;
import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.R;

/**
 * "查看更多"行；最后一行显示底部分割线
 */
public class MoreViewHolder extends BaseContactViewHolder<MoreItem> {

    private View divider;

    protected int getLayoutId() {
        return R.layout.search_more_item;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View root = inflater.inflate(getLayoutId(), null);
        divider = root.findViewById(R.id.full_divider);
        return root;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, MoreItem item) {
        // position + 1 == getCount() holds only for the adapter's last row: with 5 rows, only
        // position 4 shows the divider.
        divider.setVisibility(position + 1 == adapter.getCount() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Blank spacer row built in code with a fixed dp height; refresh has nothing to update.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.SeperateItem;

/**
 * 分组间的空白分割行
 */
public class SeperateViewHolder extends BaseContactViewHolder<SeperateItem> {

    private static final int HEIGHT_DP = 10;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = new View(inflater.getContext());
        // Converts dp to whole pixels with rounding: at density 1.5, 10 * 1.5 + 0.5 = 15.5, which
        // casts to 15 px; at density 2.75, 27.5 + 0.5 = 28 px.
        int height = (int) (HEIGHT_DP * inflater.getContext().getResources().getDisplayMetrics().density + 0.5f);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, SeperateItem item) {
    }
}

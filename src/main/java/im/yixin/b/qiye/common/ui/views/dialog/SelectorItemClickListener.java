/*
 * Handles a click on one selector row: it records the position as the adapter's selection,
 * notifies the adapter's listener if set, then redraws so the check flag moves.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.view.View;

final class SelectorItemClickListener implements View.OnClickListener {

    final SelectorAdapter adapter;
    final int position;
    final SelectorItem item;

    SelectorItemClickListener(SelectorAdapter adapter, int position, SelectorItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex = position;
        if (adapter.listener != null)
            adapter.listener.onSelected(item, position);
        adapter.notifyDataSetChanged();
    }
}

/*
 * Binds one row of a selectable POI list. It uses the same row layout as the plain search-result
 * holder and also looks up a selection icon. refresh takes a PoiEntry: its selected flag shows or
 * hides the icon, and its hideDetail flag shows or hides the snippet line.
 */
package im.yixin.b.qiye.module.session.location.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.module.session.location.model.PoiEntry;
import im.yixin.qiye.R;

public class SelectablePoiViewHolder extends ItemViewHolder {

    private TextView nameView;

    private TextView detailView;

    private ImageView iconView;

    @Override
    protected int getResId() {
        return R.layout.location_list_item_search_poi;
    }

    @Override
    protected void inflate() {
        nameView = (TextView) findView(R.id.address_name_tv);
        detailView = (TextView) findView(R.id.address_detail_tv);
        iconView = (ImageView) findView(R.id.address_selected_iv);
    }

    @Override
    protected void refresh(Object item) {
        PoiEntry entry = (PoiEntry) item;
        // An entry without a poiItem leaves every view as it was, so a reused row keeps the
        // previous row's text and icon state.
        if (entry.poiItem != null) {
            // Visibility is set on both branches because a reused row may still carry the previous
            // entry's state.
            int visible = entry.selected ? View.VISIBLE : View.GONE;
            iconView.setVisibility(visible);
            nameView.setText(entry.poiItem.getTitle());
            if (!entry.hideDetail) {
                detailView.setText(entry.poiItem.getSnippet());
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }
        }
    }
}

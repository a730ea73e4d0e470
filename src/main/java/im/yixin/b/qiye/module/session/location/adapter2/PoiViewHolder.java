/*
 * Binds one search-result row: refresh casts the item to a PoiItem and shows its title and
 * snippet. inflate has to run before refresh, because the two TextViews are null until inflate
 * looks them up.
 */
package im.yixin.b.qiye.module.session.location.adapter2;

import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.R;

public class PoiViewHolder extends ItemViewHolder {

    private TextView nameView;

    private TextView detailView;

    @Override
    protected int getResId() {
        return R.layout.location_list_item_search_poi;
    }

    @Override
    protected void inflate() {
        nameView = (TextView) findView(R.id.address_name_tv);
        detailView = (TextView) findView(R.id.address_detail_tv);
    }

    @Override
    public void refresh(Object item) {
        PoiItem entry = (PoiItem) item;
        nameView.setText(entry.getTitle());
        detailView.setText(entry.getSnippet());
    }
}

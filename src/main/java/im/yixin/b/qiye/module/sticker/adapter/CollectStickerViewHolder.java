/*
 * Binds one grid cell of the collection editor, reading edit mode and the selection from its
 * CollectStickerAdapter on each refresh. An item without an id gets the fixed add image; any other
 * item has its image loaded through Loader.
 */
package im.yixin.b.qiye.module.sticker.adapter;

import android.view.View;
import android.widget.CheckBox;

import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.qiye.R;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * One cell of the collection editor: the sticker, or the "add" tile, with its selection box.
 */
public class CollectStickerViewHolder extends ItemViewHolder {

    public CheckBox cbSelected;
    private StickerImageView image;

    @Override
    protected int getResId() {
        return R.layout.sticker_collection_item;
    }

    @Override
    protected void inflate() {
        image = findView(R.id.sticker);
        cbSelected = findView(R.id.cb_sticker_selected);
    }

    @Override
    protected void refresh(Object item) {
        StickerCollectionItem sticker = (StickerCollectionItem) item;
        CollectStickerAdapter adapter = (CollectStickerAdapter) getAdapter();
        boolean editMode = adapter.isEditMode();
        if (StickerHelper.isPlus(sticker)) {
            // INVISIBLE rather than GONE keeps the tile's space in the layout while it is hidden.
            view.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            cbSelected.setVisibility(View.GONE);
            image.setTag(Boolean.FALSE);
            image.setImageResource(R.drawable.add_pic);
            return;
        }
        // Set explicitly because the add-tile branch can leave this cell invisible.
        view.setVisibility(View.VISIBLE);
        cbSelected.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Outside edit mode the box is unchecked, so old ticks don't carry into a later edit
        // session.
        cbSelected.setChecked(editMode && adapter.isSelected(position));
        Loader.getInstance().load(image, true, false, null, sticker.getCategory(), sticker.getName(),
                sticker.getUrl(), sticker.getSuffix(), true);
    }
}

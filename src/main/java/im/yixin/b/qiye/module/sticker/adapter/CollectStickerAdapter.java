package im.yixin.b.qiye.module.sticker.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.util.List;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

/**
 * Grid of the collection editor. In edit mode every sticker shows a check box, checked when its
 * position is in the shared selection; the trailing "add" tile shows only outside edit mode.
 */
public class CollectStickerAdapter extends BaseListAdapter<StickerCollectionItem> {

    private final SparseBooleanArray selected;
    private boolean editMode;

    public CollectStickerAdapter(Context context, List<StickerCollectionItem> items, ViewTypeProvider viewTypeProvider,
                                 SparseBooleanArray selected) {
        super(context, items, viewTypeProvider);
        this.selected = selected;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    boolean isEditMode() {
        return editMode;
    }

    boolean isSelected(int position) {
        return selected.get(position, false);
    }
}

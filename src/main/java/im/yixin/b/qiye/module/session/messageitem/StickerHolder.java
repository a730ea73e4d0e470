/*
 * Shows sticker messages as an image with no bubble background, width capped by
 * FileThumbHolder.getMaxWidth. bindContent reads the sticker attachment.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.widget.ImageView;

import im.yixin.b.qiye.module.session.attachment.CatalogChartletMessage;
import im.yixin.qiye.R;

public class StickerHolder extends BaseMessageItem {
    private ImageView stickerImage;

    @Override
    protected void bindViews() {
        stickerImage = (ImageView) findItemView(R.id.message_item_sticker_image);
        stickerImage.setMaxWidth(FileThumbHolder.getMaxWidth());
    }

    @Override
    protected void bindContent() {
        CatalogChartletMessage attachment = (CatalogChartletMessage) message.getAttachment();
        if (attachment == null) return;
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_sticker;
    }

    /**
     * Both backgrounds are 0, so the sticker appears without a bubble on either side.
     */
    @Override
    protected int getLeftBackgroundRes() {
        return 0;
    }

    @Override
    protected int getRightBackgroundRes() {
        return 0;
    }
}

/*
 * Wraps one StickerCollectionItem under sticker; EmojiInfo.init can copy such an item's image and
 * size.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import java.io.Serializable;

public class StickerItemResInfo implements Serializable {

    private StickerCollectionItem sticker;

    public StickerCollectionItem getSticker() {
        return sticker;
    }

    public void setSticker(StickerCollectionItem sticker) {
        this.sticker = sticker;
    }
}

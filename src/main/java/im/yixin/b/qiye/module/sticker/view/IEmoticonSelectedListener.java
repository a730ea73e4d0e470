package im.yixin.b.qiye.module.sticker.view;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;

/**
 * What the emoticon picker reports: an emoji tag (or "/DEL" for the delete key), a sticker, or a
 * sticker of the user's collection (the "add" tile included).
 */
public interface IEmoticonSelectedListener {

    void onEmojiSelected(String key);

    void onStickerSelected(StickerItem item);

    void onCustomStickerSelected(StickerCollectionItem item);
}

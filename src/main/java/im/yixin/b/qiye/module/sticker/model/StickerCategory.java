/*
 * Holds a category name fixed at construction and a mutable sticker list; getStickers returns the
 * live list, so callers fill and clear it directly.
 */
package im.yixin.b.qiye.module.sticker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of stickers, in display order.
 */
public class StickerCategory {

    private final String name;
    private final List<StickerItem> stickers = new ArrayList<StickerItem>();

    public StickerCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }
}

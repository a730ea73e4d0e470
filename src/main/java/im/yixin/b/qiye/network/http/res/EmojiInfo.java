/*
 * Holds a sticker's image location and pixel size as plain fields with getters and setters. It can
 * also be filled in one step from a StickerCollectionItem through init, which copies all six
 * values. toString prints all six in one line.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import java.io.Serializable;

/**
 * A sticker sent in a message: where the image is found (category, name, url, suffix) and its size.
 */
public class EmojiInfo implements Serializable {

    private String category;
    private String name;
    private String url;
    private String suffix;
    /**
     * w and h receive the item's getWidth and getHeight in init; nothing here checks that they are
     * positive.
     */
    private int w;
    private int h;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * Takes the sticker's image and size from a collected sticker.
     */
    public void init(StickerCollectionItem item) {
        // Every field is overwritten, so values set earlier through the setters are lost; a null
        // item makes the first getter call throw a NullPointerException.
        category = item.getCategory();
        name = item.getName();
        url = item.getUrl();
        suffix = item.getSuffix();
        w = item.getWidth();
        h = item.getHeight();
    }

    @Override
    public String toString() {
        return "EmojiInfo{category=" + category + ", name=" + name + ", url=" + url
                + ", suffix=" + suffix + ", w=" + w + ", h=" + h + "}";
    }
}

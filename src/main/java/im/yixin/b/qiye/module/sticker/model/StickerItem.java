package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;

/**
 * A sticker as the pickers show it: its category and its name within the category.
 */
public class StickerItem implements Serializable {

    private static final long serialVersionUID = 2402512237447004619L;

    private String category;
    private String name;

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
}

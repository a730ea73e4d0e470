package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;

/**
 * The "info" of a collected sticker as the server keeps it: the sticker's description under
 * "data".
 */
public class CollectStickerInfo implements Serializable {

    private static final long serialVersionUID = 7390201863340071845L;

    private CollectStickerInfoJsonModel data;

    public CollectStickerInfoJsonModel getData() {
        return data;
    }

    public void setData(CollectStickerInfoJsonModel data) {
        this.data = data;
    }
}

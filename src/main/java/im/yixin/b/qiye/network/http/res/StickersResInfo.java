/*
 * Pairs a long timetag with a list of StickerCollectionItem entries, the type EmojiInfo.init reads
 * from; timetag reads 0 and list null until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import java.io.Serializable;
import java.util.List;

public class StickersResInfo implements Serializable {

    private long timetag;
    private List<StickerCollectionItem> list;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<StickerCollectionItem> getList() {
        return list;
    }

    public void setList(List<StickerCollectionItem> list) {
        this.list = list;
    }
}

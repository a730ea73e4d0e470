package im.yixin.b.qiye.module.sticker.model;

import java.util.List;

import im.yixin.b.qiye.model.dao.table.StickersCollectionsTableHelper;

/**
 * In-memory copy of the user's sticker collection, in the order the table gives (latest update
 * first). It is built when the account's caches are built and rebuilt after each change.
 */
public class StickerManager {

    public static final String CATEGORY_COLLECTION = "collection";

    private static final StickerManager sInstance = new StickerManager();

    private final StickerCategory collection = new StickerCategory(CATEGORY_COLLECTION);

    public static StickerManager getInstance() {
        return sInstance;
    }

    private StickerManager() {
    }

    /**
     * Reloads the collection from the database.
     */
    public synchronized void buildCache() {
        collection.getStickers().clear();
        List<StickerCollectionItem> items = StickersCollectionsTableHelper.queryAllStickers();
        if (items != null) {
            collection.getStickers().addAll(items);
        }
    }

    public synchronized void clear() {
        collection.getStickers().clear();
    }

    public synchronized StickerCategory getCollectionStickers() {
        return collection;
    }
}

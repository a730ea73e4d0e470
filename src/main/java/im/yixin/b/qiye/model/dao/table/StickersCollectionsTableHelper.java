/*
 * Reads and writes sticker collection rows through AppDbProvider at MatchURI.STICKERS_COLLECTION,
 * matching rows by the sticker_id column. Each write method builds ContentValues with
 * StickersCollectionTable.getContentValues. For a single item it runs one direct insert, update or
 * delete; for more items it queues one DBOperation per item and submits the list with applyBatch.
 * queryAllStickers maps cursor rows back into StickerCollectionItem objects. Each method creates
 * its own provider, so calls share no state, and a batch failure shows only as a false result or a
 * printed stack trace.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.OperationApplicationException;
import android.database.Cursor;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴图收藏表帮助类
 */
public class StickersCollectionsTableHelper {

    /**
     * Log tag used by queryAllStickers and closeCursor.
     */
    private static final String TAG = "StickersCollectionsTableHelper";

    /**
     * 添加或更新收藏数据
     *
     * @param data 数据
     * @param update true 按 sticker_id 更新，false 插入
     * @return true 成功，false 失败
     */
    public static boolean addStickers(List<StickerCollectionItem> data, boolean update) {
        // Null or empty input returns false without touching the database.
        if (data == null || data.isEmpty()) {
            return false;
        }
        AppDbProvider provider = new AppDbProvider();
        boolean isSuccess = false;
        int size = data.size();
        // One item uses the direct call, and success needs a result above 0. With update=true this
        // runs UPDATE ... WHERE sticker_id = the item's id, so updating an id that is not stored
        // yet returns false. Two or more items go through one batch instead.
        if (size == 1) {
            long r = update ?
                    provider.update(MatchURI.STICKERS_COLLECTION,
                            StickersCollectionTable.getContentValues(data.get(0)),
                            "sticker_id = ?",
                            new String[]{String.valueOf(data.get(0).getId())}) :
                    provider.insert(MatchURI.STICKERS_COLLECTION, StickersCollectionTable.getContentValues(data.get(0)));
            if (r > 0) {
                isSuccess = true;
            }
        } else {
            // One operation per item, in list order, with capacity preset to the item count.
            ArrayList<DBOperation> operationAll = new ArrayList<DBOperation>(size);

            for (int i = 0; i < size; i++) {
                DBOperation o = update ?
                        provider.applyUpdate(StickersCollectionTable.getContentValues(data.get(i)),
                                "sticker_id = ?",
                                new String[]{String.valueOf(data.get(i).getId())}) :
                        provider.applyInsert(StickersCollectionTable.getContentValues(data.get(i)));
                operationAll.add(o);
            }
            // Success here means only that applyBatch did not throw. Row counts are not checked,
            // so an update whose sticker_id matches nothing still counts as success.
            try {
                provider.applyBatch(operationAll, MatchURI.STICKERS_COLLECTION);
                isSuccess = true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 获取全部收藏数据
     *
     * @return 收藏列表，查询失败时为 null
     */
    public static List<StickerCollectionItem> queryAllStickers() {
        Cursor cursor = null;
        AppDbProvider provider = new AppDbProvider();
        // Stays null when the provider returns no cursor, so callers can tell a failed query from
        // an empty result.
        List<StickerCollectionItem> list = null;
        cursor = provider.query(MatchURI.STICKERS_COLLECTION,
                StickersCollectionTable.selections, null, null,
                "update_time DESC, create_time ASC");
        if (cursor != null) {
            list = new ArrayList<StickerCollectionItem>();
            try {
                while (cursor.moveToNext()) {
                    StickerCollectionItem item = new StickerCollectionItem();
                    // Columns are looked up by name on every row, so each name must be in the
                    // query projection; otherwise getColumnIndex returns -1 and the read fails
                    // into the catch below.
                    item.setId(cursor.getString(cursor.getColumnIndex("sticker_id")));
                    item.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    item.setName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                    item.setSuffix(cursor.getString(cursor.getColumnIndex("ext")));
                    item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                    item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    item.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                    item.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
                    list.add(item);
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                // Closing in finally releases the cursor whether or not mapping succeeded.
                closeCursor(cursor);
            }
        }
        return list;
    }

    /**
     * Accepts null and logs close errors instead of throwing them.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }

    /**
     * Deletes the rows whose sticker_id equals each id. A null array returns false, while an empty
     * array falls to the batch branch with no operations and returns true if applyBatch does not
     * throw.
     */
    public static boolean deleteStickers(long[] ids) {
        if (ids == null)
            return false;
        AppDbProvider provider = new AppDbProvider();
        boolean ret = false;
        int size = ids.length;
        // One id: success needs at least one removed row, so deleting an absent id returns false.
        if (size == 1) {
            long r = provider.delete(MatchURI.STICKERS_COLLECTION,
                    "sticker_id = ?",
                    new String[]{String.valueOf(ids[0])});
            if (r > 0) {
                ret = true;
            }
        } else {
            ArrayList<DBOperation> operationAll = new ArrayList<DBOperation>(size);
            DBOperation o = null;
            for (int i = 0; i < size; i++) {
                o = provider.applyDelete("sticker_id = ?",
                        new String[]{String.valueOf(ids[i])});
                operationAll.add(o);
            }
            // In the batch case, success only means no exception was thrown, whatever number of
            // rows were removed.
            try {
                provider.applyBatch(operationAll, MatchURI.STICKERS_COLLECTION);
                ret = true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Writes each item's values over the row with its sticker_id. This matches addStickers with
     * update=true, except that getId() is passed directly. Order only changes if the written
     * values affect the update_time and create_time sort used by queryAllStickers.
     */
    public static boolean reorderStickers(List<StickerCollectionItem> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        AppDbProvider provider = new AppDbProvider();
        boolean isSuccess = false;
        int size = data.size();
        if (size == 1) {
            long r = provider.update(MatchURI.STICKERS_COLLECTION,
                    StickersCollectionTable.getContentValues(data.get(0)),
                    "sticker_id = ?",
                    new String[]{data.get(0).getId()});
            if (r > 0) {
                isSuccess = true;
            }
        } else {
            ArrayList<DBOperation> operationAll = new ArrayList<DBOperation>(size);

            for (int i = 0; i < size; i++) {
                DBOperation o = provider.applyUpdate(StickersCollectionTable.getContentValues(data.get(i)),
                        "sticker_id = ?",
                        new String[]{data.get(i).getId()});
                operationAll.add(o);
            }
            try {
                provider.applyBatch(operationAll, MatchURI.STICKERS_COLLECTION);
                isSuccess = true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Queues all changes for one applyBatch call: deletes, then updates, then inserts, each
     * matched by sticker_id. None of the three lists may be null, since size() is called on each.
     * A failure is only printed, and nothing is returned.
     */
    public static void updateStickers(List<StickerCollectionItem> inserts, List<StickerCollectionItem> delets, List<StickerCollectionItem> updates) {
        final AppDbProvider provider = new AppDbProvider();
        ArrayList<DBOperation> operations = new ArrayList<DBOperation>();
        DBOperation operation = null;
        for (int i = 0; i < delets.size(); i++) {
            operation = provider.applyDelete("sticker_id = ?",
                    new String[]{delets.get(i).getId()});
            operations.add(operation);
        }

        for (int i = 0; i < updates.size(); i++) {
            operation = provider.applyUpdate(StickersCollectionTable.getContentValues(updates.get(i)),
                    "sticker_id = ?",
                    new String[]{updates.get(i).getId()});
            operations.add(operation);
        }

        for (int i = 0; i < inserts.size(); i++) {
            operation = provider.applyInsert(StickersCollectionTable.getContentValues(inserts.get(i)));
            operations.add(operation);
        }

        try {
            provider.applyBatch(operations, MatchURI.STICKERS_COLLECTION);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}

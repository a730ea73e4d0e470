/*
 * Defines the StickersCollectionTable, which stores collected stickers with one row per sticker
 * id. It creates the table for databases below version 5 and maps a StickerCollectionItem to a
 * ContentValues row. selections lists all ten data columns for queries and getContentValues writes
 * the same ten. A new column therefore has to be added to Columns, createTable, selections and
 * getContentValues together.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;

public class StickersCollectionTable extends SQLTable {

    public static final String TABLE_NAME = "StickersCollectionTable";
    /**
     * The log tag is the table name.
     */
    private static final String TAG = TABLE_NAME;
    public static final class Columns extends BaseColumns {

        public final static String STICKER_ID = "sticker_id";
        public final static String CATEGORY = "category";
        public final static String NAME = "name";
        public final static String URL = "url";
        public final static String WIDTH = "width";
        public final static String HEIGHT = "height";
        public final static String MD5 = "md5";
        public final static String EXT = "ext";
        public final static String CREATE_TIME = "create_time";
        public final static String UPDATE_TIME = "update_time";
    }

    /**
     * Projection of every data column in declaration order; the _id from BaseColumns is not
     * included.
     */
    public static String[] selections = {Columns.STICKER_ID, Columns.CATEGORY, Columns.NAME, Columns.URL,
            Columns.WIDTH, Columns.HEIGHT, Columns.MD5, Columns.EXT, Columns.CREATE_TIME, Columns.UPDATE_TIME};

    @Override
    public String createTable() {
        LogUtil.logVerbose(TAG, "createTable() called with: " + getName());
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE  IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.STICKER_ID).append(" VARCHAR PRIMARY KEY,")
                .append(Columns.CATEGORY).append(" VARCHAR,")
                .append(Columns.NAME).append(" VARCHAR,")
                .append(Columns.URL).append(" VARCHAR,")
                .append(Columns.WIDTH).append(" INTEGER DEFAULT 0,")
                .append(Columns.HEIGHT).append(" INTEGER DEFAULT 0,")
                .append(Columns.MD5).append(" VARCHAR,")
                .append(Columns.EXT).append(" VARCHAR,")
                .append(Columns.CREATE_TIME).append(" LONG DEFAULT 0,")
                .append(Columns.UPDATE_TIME).append(" LONG DEFAULT 0")
                .append(")");
        return buffer.toString();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logVerbose(TAG, "onUpgrade() called with: " + "db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // Old versions 0 through 4 create the table; later versions are left alone, and IF NOT
        // EXISTS makes a repeated run harmless.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                db.execSQL(createTable());
                break;
            default:
                break;
        }
    }

    public static ContentValues getContentValues(StickerCollectionItem item) {
        ContentValues values = new ContentValues();
        values.put(Columns.CATEGORY, item.getCategory());
        values.put(Columns.CREATE_TIME, item.getCreateTime());
        // The item's suffix is stored in the ext column.
        values.put(Columns.EXT, item.getSuffix());
        values.put(Columns.HEIGHT, item.getHeight());
        values.put(Columns.MD5, item.getMd5());
        values.put(Columns.NAME, item.getName());
        // The item id becomes sticker_id, the primary key.
        values.put(Columns.STICKER_ID, item.getId());
        values.put(Columns.UPDATE_TIME, item.getUpdateTime());
        values.put(Columns.URL, item.getUrl());
        values.put(Columns.WIDTH, item.getWidth());
        return values;
    }
}

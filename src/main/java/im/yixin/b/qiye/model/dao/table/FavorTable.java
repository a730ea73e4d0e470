/*
 * Defines the schema of the favorites table, keyed by message uuid, and turns FavorModel values
 * into ContentValues for writing it. createTable builds the CREATE statement from the Columns
 * names, and onUpgrade brings older databases up to that schema. selections is the projection that
 * FavorTableHelper's full-row queries read back by column name. The ContentValues helpers produce
 * either a complete row or just the state and create-time fields that updates change.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;

public class FavorTable extends SQLTable {

    public static final String TABLE_NAME = "FavorTable";
    private static final String TAG = "FavorTable";
    /**
     * Projection for every FavorTableHelper query that returns models. getModel looks each column
     * up by name, so a new column must be added here as well as to createTable, getAllCv and
     * getModel.
     */
    public static String[] selections = new String[]{
            Columns.ID,
            Columns.USER_ID,
            Columns.TYPE,
            Columns.SOURCE,
            Columns.FROM_UID,
            Columns.FROM_GID,
            Columns.MSG_UUID,
            Columns.MSG_TIME,
            Columns.CREATE_TIME,
            Columns.FILE_EXPIRE,
            Columns.FILE_CREATE_TIME,
            Columns.CONTENT,
            Columns.STATE,
            Columns.SEARCH_KEY
    };

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    public static final class Columns extends BaseColumns {
        public static final String ID = "id";
        public static final String USER_ID = "userId";
        public static final String TYPE = "type";
        public static final String SOURCE = "source";
        public static final String FROM_UID = "fromUid";
        public static final String FROM_GID = "fromGid";
        public static final String MSG_UUID = "msgUuid";
        public static final String MSG_TIME = "msgTime";
        public static final String CREATE_TIME = "createTime";
        public static final String CONTENT = "content";
        public static final String FILE_EXPIRE = "fileExpire";
        public static final String FILE_CREATE_TIME = "fileCreateTime";
        public static final String STATE = "state";
        public static final String SEARCH_KEY = "searchKey";
    }

    @Override
    public String createTable() {
        LogUtil.logVerbose(TAG, "createTable() called with: " + getName());
        // Column order here differs from selections, which is harmless because every read goes by
        // name. msgUuid is the primary key, so the table holds at most one row per message uuid. A
        // writer that leaves out id or fileExpire gets -1 in that column.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE  IF NOT EXISTS ");
        sb.append(getName());
        sb.append("(");
        sb.append(Columns.ID);
        sb.append(" LONG DEFAULT -1 ,");
        sb.append(Columns.USER_ID);
        sb.append(" LONG DEFAULT 0 ,");
        sb.append(Columns.TYPE);
        sb.append(" INTEGER DEFAULT 0,");
        sb.append(Columns.SOURCE);
        sb.append(" INTEGER DEFAULT 0,");
        sb.append(Columns.FROM_UID);
        sb.append(" VARCHAR,");
        sb.append(Columns.FROM_GID);
        sb.append(" VARCHAR,");
        sb.append(Columns.CREATE_TIME);
        sb.append(" LONG DEFAULT 0 ,");
        sb.append(Columns.MSG_UUID);
        sb.append(" VARCHAR PRIMARY KEY,");
        sb.append(Columns.FILE_EXPIRE);
        sb.append(" INTEGER DEFAULT -1,");
        sb.append(Columns.FILE_CREATE_TIME);
        sb.append(" LONG DEFAULT 0,");
        sb.append(Columns.CONTENT);
        sb.append(" VARCHAR,");
        sb.append(Columns.STATE);
        sb.append(" INTEGER DEFAULT 0,");
        sb.append(Columns.MSG_TIME);
        sb.append(" LONG DEFAULT 0,");
        sb.append(Columns.SEARCH_KEY);
        sb.append(" VARCHAR");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logVerbose(TAG, "onUpgrade() called with: " + "db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // The create runs first for every old version and does nothing when the table exists,
        // thanks to IF NOT EXISTS. When the table is missing, it is created with the full current
        // schema before the purge and column additions below.
        db.execSQL(createTable());
        // Versions 0 to 7 purge rows of types outside the supported list. Versions 0 to 10 add the
        // two file columns. Later versions only run the create.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                FavorTableHelper.deleteDirtyData();
            case 8:
            case 9:
            case 10:
                AppDatabaseHelper.addColumnToTable(db, FavorTable.TABLE_NAME, Columns.FILE_EXPIRE, "INTEGER", "-1");
                AppDatabaseHelper.addColumnToTable(db, FavorTable.TABLE_NAME, Columns.FILE_CREATE_TIME, "LONG", "0");
            default:
                break;
        }
    }

    /**
     * Maps every column of a model into one row for a full insert. A null fromGid is stored as an
     * empty string, and FavorTableHelper treats that the same as null through TextUtils.isEmpty
     * when it reads pairs back. searchKey is not taken from the model: FavorHelper.getSearchKey
     * recomputes it on each write.
     */
    public static ContentValues getAllCv(FavorModel model) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, model.getId());
        cv.put(Columns.CREATE_TIME, model.getCreateTime());
        cv.put(Columns.CONTENT, model.getContent());
        cv.put(Columns.FROM_GID, model.getFromGid() == null ? "" : model.getFromGid());
        cv.put(Columns.FROM_UID, model.getFromUid());
        cv.put(Columns.MSG_TIME, model.getMsgTime());
        cv.put(Columns.FILE_EXPIRE, model.getFileExpire());
        cv.put(Columns.FILE_CREATE_TIME, model.getFileCreateTime());
        cv.put(Columns.MSG_UUID, model.getMsgUUID());
        cv.put(Columns.SOURCE, model.getSource());
        cv.put(Columns.STATE, model.getState());
        cv.put(Columns.USER_ID, model.getUserId());
        cv.put(Columns.TYPE, model.getType());
        cv.put(Columns.SEARCH_KEY, FavorHelper.getSearchKey(model));
        return cv;
    }

    /**
     * Values for the state column only, so an update using them leaves every other column of the
     * matched row as it was.
     */
    public static final ContentValues getStateCv(int state) {
        ContentValues cv = new ContentValues(1);
        cv.put(Columns.STATE, state);
        return cv;
    }

    /**
     * Values for the createTime column only; other columns of the matched row keep their values.
     */
    public static final ContentValues getCreateTimeCv(long createTime) {
        ContentValues cv = new ContentValues(1);
        cv.put(Columns.CREATE_TIME, createTime);
        return cv;
    }

    /**
     * FavorTableHelper.updateFavor(List) uses this so that an update rewrites only createTime and
     * state in the row it matches by msgUuid.
     */
    public static final ContentValues getCreateTimeAndStateCv(long createTime, int state) {
        ContentValues cv = new ContentValues(1);
        cv.put(Columns.CREATE_TIME, createTime);
        cv.put(Columns.STATE, state);
        return cv;
    }

}

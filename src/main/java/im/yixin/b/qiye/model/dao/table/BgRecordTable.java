/*
 * Describes the bgrecordes table of background records: its column names, the projection for
 * reading it, its CREATE statement and the mapping from a BgRecord to ContentValues. onUpgrade
 * creates the table only when upgrading from a version below 7. The projection, the CREATE
 * statement and getContentValuesByRecord name the same ten columns, nine besides _ID, which
 * BgRecodeTableHelper reads and writes.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.network.bgexec.BgRecord;

/**
 * 后台任务记录表
 */
public class BgRecordTable extends SQLTable {
    public static final class Columns extends BaseColumns {
        /**
         * 地址
         */
        public final static String ADDRESS = "address";
        /**
         * 请求cmd
         */
        public final static String CMD = "cmd";
        /**
         * 请求body
         */
        public final static String BODY = "body";
        /**
         * 当前会话交互次数
         */
        public final static String ADDTIMES = "addtimes";
        /**
         * 当前会话中交互时间间隔
         */
        public final static String INTERVALTIMES = "intervaltimes";
        /**
         * 这条记录对应的会话的总次数
         */
        public final static String TOTALTIMES = "totaltimes";

        public final static String EXTRASTR = "extrastr";
        /**
         * 创建的时间
         */
        public final static String CREATE_TIME = "createtime";
        public final static String CREATE_TRANS_KEY = "createtranskey";
    }

    // 表名
    public static String TABNAME = "bgrecordes";

    /**
     * Lists _ID first and then all nine data columns. BgRecodeTableHelper.getAllRecords reads each
     * of them by name, so a new column has to be added here as well as to the CREATE statement and
     * the value mapping.
     */
    public static String selections[] = {Columns._ID, BgRecordTable.Columns.ADDRESS, BgRecordTable.Columns.CMD,
            BgRecordTable.Columns.BODY, BgRecordTable.Columns.ADDTIMES, BgRecordTable.Columns.INTERVALTIMES, BgRecordTable.Columns.TOTALTIMES,
            BgRecordTable.Columns.EXTRASTR, BgRecordTable.Columns.CREATE_TIME, BgRecordTable.Columns.CREATE_TRANS_KEY};


    public BgRecordTable() {
    }

    @Override
    public String getName() {
        return TABNAME;
    }

    @Override
    public String createTable() {
        LogUtil.logBaseInfo("BgRecordTable::createtable....." + getName());
        StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append('(');
        // AUTOINCREMENT makes SQLite hand out ids that are never reused after a delete, so a stale
        // id cannot match a newer row.
        builder.append(Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(BgRecordTable.Columns.ADDRESS + " VARCHAR,");
        // cmd falls back to -1 only when an insert leaves it out. getContentValuesByRecord always
        // sets it.
        builder.append(BgRecordTable.Columns.CMD + " INTEGER DEFAULT -1,");
        builder.append(BgRecordTable.Columns.BODY + " TEXT,");
        builder.append(BgRecordTable.Columns.ADDTIMES + " INTEGER,");
        builder.append(BgRecordTable.Columns.INTERVALTIMES + " INTEGER,");
        builder.append(BgRecordTable.Columns.TOTALTIMES + " INTEGER,");
        builder.append(Columns.EXTRASTR).append(" VARCHAR,");
        // In SQLite the type name LONG has no "INT" in it, so the column gets NUMERIC affinity,
        // which still stores whole millisecond values as integers.
        builder.append(BgRecordTable.Columns.CREATE_TIME + " LONG,");
        builder.append(BgRecordTable.Columns.CREATE_TRANS_KEY + " VARCHAR )");
        return builder.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS in the statement makes this harmless if the table is already there. An
        // upgrade from version 7 or later runs nothing.
        if (oldVersion < 7) {// 原来没有此表
            db.execSQL(createTable());
        }

    }


    /**
     * Copies all nine data fields but no _ID, so an insert gets a new id and an update leaves the
     * key alone. record is read without a null check, so callers must pass a non-null record.
     */
    public static ContentValues getContentValuesByRecord(BgRecord record) {
        ContentValues values = new ContentValues();

        values.put(BgRecordTable.Columns.ADDRESS, record.address);
        values.put(BgRecordTable.Columns.CMD, record.cmd);
        values.put(BgRecordTable.Columns.BODY, record.body);
        values.put(BgRecordTable.Columns.ADDTIMES, record.addTimes);
        values.put(BgRecordTable.Columns.INTERVALTIMES, record.intervalTimes);
        values.put(BgRecordTable.Columns.TOTALTIMES, record.totalTimes);
        values.put(BgRecordTable.Columns.EXTRASTR, record.extraStr);
        values.put(BgRecordTable.Columns.CREATE_TIME, record.createTime);
        values.put(BgRecordTable.Columns.CREATE_TRANS_KEY, record.createTransKey);

        return values;
    }

}

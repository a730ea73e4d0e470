/*
 * Defines the recent_sort table, which holds per-account ordering entries for contacts. The table
 * is created when upgrading from version 0 or 1.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;

public class RecentSortTable extends SQLTable {
    /**
     * These values go in the type column; RecentSortTableHelper's docs read 1 as clearing history
     * and 2 as cancelling stick-top.
     */
    public static final int TYPE_CLEAR = 1;
    public static final int TYPE_STICKTOP = 2;

    public static final class Columns extends SQLTable.BaseColumns {
        public static final String ACCOUNT = "account";
        public static final String CONTACTID = "contactId";
        public static final String TIME = "time";
        public static final String VALUE = "value";
        public static final String TYPE = "type";
    }

    @Override
    public String createTable() {
        LogUtil.logBaseInfo("recentsorttable::createtable....." + getName());
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE  IF NOT EXISTS ");
        buffer.append(getName());
        buffer.append("(");
        buffer.append(Columns.ACCOUNT).append(" VARCHAR,");
        buffer.append(Columns.CONTACTID).append(" VARCHAR,");
        buffer.append(Columns.TIME).append(" LONG,");
        buffer.append(Columns.VALUE).append(" VARCHAR,");
        buffer.append(Columns.TYPE).append(" INTEGER,");
        // The composite key (account, contactId, type) lets one contact hold one row per type per
        // account, for example a TYPE_CLEAR row and a TYPE_STICKTOP row side by side.
        buffer.append(" PRIMARY KEY(" + Columns.ACCOUNT + ", " + Columns.CONTACTID + ", " + Columns.TYPE + ")");
        buffer.append(")");
        return buffer.toString();
    }

    @Override
    public String getName() {
        return "recent_sort";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("recentsorttable::onupgrade ==" + oldVersion);
        // Only old versions 0 and 1 create the table; IF NOT EXISTS makes a repeated run harmless.
        switch (oldVersion) {
            case 0:
            case 1:
                db.execSQL(createTable());
                break;
            default:break;
        }
    }
}

/*
 * Defines the team_notice table, which keeps one row per account and team holding a read time and
 * the id of the last read notice. The compound primary key on account and teamid lets
 * TeamNoticeTableHelper overwrite a row with insert or replace. onUpgrade creates the table only
 * when upgrading from version 0 or 1.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;

public class TeamNoticeTable extends SQLTable {

    public static final class Columns extends SQLTable.BaseColumns {
        public static final String ACCOUNT = "account";
        public static final String TEAMID = "teamid";
        public static final String READ_TIME = "read_time";
        public static final String LAST_READ_ID = "last_read_id";

    }

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer()
                .append("CREATE TABLE  IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.ACCOUNT + " VARCHAR,")
                .append(Columns.TEAMID + " VARCHAR,")
                .append(Columns.READ_TIME + " LONG DEFAULT 0,")
                .append(Columns.LAST_READ_ID + " VARCHAR,")
                .append(" PRIMARY KEY(" + Columns.ACCOUNT + "," + Columns.TEAMID + ")")
                .append(")");
        LogUtil.logBaseInfo("teamnoticetable::createtable....." + getName());
        return buffer.toString();
    }

    @Override
    public String getName() {
        return "team_notice";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("teamnoticetable::onupgrade ==" + oldVersion);
        // Versions 0 and 1 fall through to the create, and any later version skips it.
        switch (oldVersion) {
            case 0:
            case 1:
                db.execSQL(createTable());
            default:
                break;
        }
    }

}

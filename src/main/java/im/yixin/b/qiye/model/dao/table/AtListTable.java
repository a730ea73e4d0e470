/*
 * Defines the table team_at_msg, which stores pairs of a message id and a session, builds its
 * CREATE statement and migrates it on upgrade. Each onUpgrade call first creates the table. For
 * old versions 0 through 11 it then moves any rows from a table named at_list into team_at_msg and
 * drops at_list.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;

/**
 * @消息记录表
 */
public class AtListTable extends SQLTable {


    public static final class Columns extends BaseColumns {
        /**
         * message id
         */
        public final static String MSG_ID = "msgid";
        public final static String SESSION = "session";
    }

    public AtListTable() {
    }

    @Override
    public String getName() {
        return "team_at_msg";
    }

    @Override
    public String createTable() {
        LogUtil.logBaseInfo("createtable....." + getName());
        StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(getName()).append('(');
        // msgid is the primary key, so a second row with the same message id breaks the
        // constraint; one session may still hold many message ids.
        builder.append(Columns.MSG_ID + " VARCHAR PRIMARY KEY,");
        builder.append(Columns.SESSION).append(" VARCHAR)");

        return builder.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("atonupgrade ==" + oldVersion);
        // The table must exist before the INSERT ... SELECT below can copy into it, and IF NOT
        // EXISTS keeps a repeat run harmless.
        db.execSQL(createTable());

        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            // Versions 0 to 11 fall through to the copy step, and 12 or later reach default and do
            // nothing. The INSERT gives no column list, so the values land in table order:
            // at_list.extra goes into msgid and session into session.
            case 11:
                // 原表数据转移至新表
                if (AppDatabaseHelper.isTableExist(db, "at_list")) {
                    // 导数据
                    db.execSQL(String.format("INSERT INTO %s SELECT %s, %s FROM at_list",
                            getName(), "extra", "session"));
                    // 丢表
                    db.execSQL(String.format("DROP TABLE at_list"));
                }
            default:
                break;
        }
    }
}

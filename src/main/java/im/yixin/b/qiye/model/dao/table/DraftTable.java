/*
 * Defines the draft table, which holds session drafts kept apart by session id and account. It
 * supplies the column names, the creation SQL run for old database versions, and the ContentValues
 * that tag a draft with the signed-in account.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.nim.NimKit;

/**
 * 草稿
 */
public class DraftTable extends SQLTable {


    /**
     * Column names shared with DraftTableHelper; _ID comes from the BaseColumns parent.
     */
    public static final class Columns extends BaseColumns {
        public static final String SESSIONID = "sessionId";
        public static final String CONTENT = "content";
        public static final String ACCOUNT = "account";
        public static final String EXTENSION = "extension";



    }

    @Override
    public String createTable() {
        LogUtil.logBaseInfo("drafttable::createtable....." + getName());
        StringBuffer sql = new StringBuffer();
        // The returned string holds the CREATE TABLE statement followed by a second statement
        // creating a unique index on (sessionId, account).
        sql.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(Columns.SESSIONID).append(" VARCHAR,")
                .append(Columns.CONTENT).append(" VARCHAR,")
                .append(Columns.ACCOUNT).append(" VARCHAR,")
                .append(Columns.EXTENSION).append(" VARCHAR,")
                .append("UNIQUE (_id));")
                .append(" CREATE UNIQUE INDEX myindex ON ").append(getName()).append("(sessionId, account);");
        return sql.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("drafttable::onupgrade ==" + oldVersion);
        // Old versions 0 and 1 fall through to the same creation call, and IF NOT EXISTS makes it
        // a no-op when the table is already present. Every other version leaves the table
        // untouched.
        switch (oldVersion) {
            //旧版本没有该表，需要创建
            case 0:
            case 1:
                db.execSQL(createTable());
            default:
                break;
        }

    }
    /**
     * Rows are tagged with NimKit.getAccount() so drafts of different accounts stay apart;
     * extension is not set here.
     */
    public static  ContentValues getContentValues(String sessionId, String content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.SESSIONID, sessionId);
        contentValues.put(Columns.CONTENT, content);
        contentValues.put(Columns.ACCOUNT, NimKit.getAccount());
        return contentValues;
    }
    @Override
    public String getName() {
        return "draft";
    }
}

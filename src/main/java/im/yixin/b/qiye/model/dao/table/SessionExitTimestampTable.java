/*
 * Defines the sessionExitTimestamp table, which maps a session key to the time that session was
 * last exited. It creates the table for databases older than version 12 and builds ContentValues
 * rows for it.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SessionExitTimestampTable extends SQLTable {

    private static final String TABLE_NAME = "sessionExitTimestamp";

    // 会话退出时间戳Table的列名
    public static final class Columns extends SQLTable.BaseColumns {
        public static final String SESSION_KEY = "session_key";
        public static final String SESSION_EXIT_TIMESTAMP = "timestamp";
    }

    @Override
    public String createTable() {

        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(getName());
        sql.append(" (");

        // session_key is the primary key, so each session has one timestamp row. The full
        // statement is "CREATE TABLE IF NOT EXISTS sessionExitTimestamp (session_key VARCHAR
        // PRIMARY KEY,timestamp LONG);".
        sql.append(Columns.SESSION_KEY).append(" VARCHAR PRIMARY KEY,");
        sql.append(Columns.SESSION_EXIT_TIMESTAMP).append(" LONG");
        sql.append(");");

        return sql.toString();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 版本号12之前没有SessionExitTimestamp表，需创建
        if (oldVersion < 12) {
            db.execSQL(createTable());
        }
    }

    /**
     * Both columns are always filled, so the same values work for insert, replace and update.
     */
    public static ContentValues fillSessionExitTimestamp(String sessionKey, long exitTimestamp) {
        ContentValues values = new ContentValues();
        values.put(Columns.SESSION_KEY, sessionKey);
        values.put(Columns.SESSION_EXIT_TIMESTAMP, exitTimestamp);
        return values;
    }

}

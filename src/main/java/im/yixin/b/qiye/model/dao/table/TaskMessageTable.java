/*
 * Defines the task_message table for task messages, keyed by the message id, with columns for
 * content, user, time, task, operation, content type, state and message type. onUpgrade first
 * makes sure the table exists. Then, for databases from before version 10, it adds the type column
 * through AppDatabaseHelper.addColumnToTable with default 1.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;

public class TaskMessageTable extends SQLTable {

    public static final String TAB_NAME = "task_message";

    public static final class Columns extends SQLTable.BaseColumns  {

        public static final String ID = "id";//消息id
        public static final String CONTENT = "content";//消息内容
        public static final String USER_ID = "user_id";//用户id
        public static final String TIME = "time";//消息时间
        public static final String TASK_ID = "task_id";//任务id
        public static final String OPERATE = "operate";//事项操作
        public static final String TASK_CONTENT_TYPE = "task_content_type";//操作实体类型
        public static final String STATE = "state";//状态
        public static final String TYPE = "type";//消息类型

    }

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.ID + " LONG PRIMARY KEY,")
                .append(Columns.CONTENT + " VARCHAR,")
                .append(Columns.USER_ID + " LONG DEFAULT 0,")
                .append(Columns.TIME + " LONG DEFAULT 0,")
                .append(Columns.TASK_ID + " LONG DEFAULT 0,")
                .append(Columns.OPERATE + " INTEGER DEFAULT 0,")
                .append(Columns.TASK_CONTENT_TYPE +  " INTEGER DEFAULT 0,")
                .append(Columns.STATE +  " INTEGER DEFAULT 0,")
                .append(Columns.TYPE + String.format(" INTEGER DEFAULT %d", 1))
                .append(")");
        return buffer.toString();
    }

    @Override
    public String getName() {
        return TAB_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        LogUtil.logInfo("task_message_table", String.format("upgrade %d->%d", oldVersion, newVersion));

        // Runs on every upgrade, so a database that never had this table gets the full schema,
        // including type, before the column step below.
        db.execSQL(createTable());

        // Old versions 0 to 9 fall through to adding type with default 1, the same default
        // createTable uses, and 10 and above skip it. If the table was just created above, the
        // column already exists when addColumnToTable runs.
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
                AppDatabaseHelper.addColumnToTable(db, TAB_NAME, Columns.TYPE, "INTEGER", "1");
            default:
                break;
        }

    }

}

/*
 * Defines the tasks table, with one row per task keyed by id. Text fields are stored as VARCHAR,
 * and times, counts and ids as LONG defaulting to 0. Receivers, finished receivers, copyers,
 * attachment, extra and remark are each a single VARCHAR, so any list they hold must be encoded
 * into one string by the writer. onUpgrade only issues CREATE TABLE IF NOT EXISTS for old versions
 * 0 to 9, which adds no columns to a tasks table that already exists.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

public class TaskTable extends SQLTable {


    public static final String TAB_NAME = "tasks";

    public static final class Columns extends SQLTable.BaseColumns  {

        public static final String ID = "id";//任务id
        public static final String CONTENT = "content";//任务内容
        public static final String DEADLINE = "deadline";//终止时间
        public static final String CREATE_TIME = "create_time";//创建时间
        public static final String RECEIVE_TIME = "receive_time";//接收时间
        public static final String LABEL_ID = "label_id";//关联标签id
        public static final String STATUS = "status";
        public static final String PRIORITY = "priority";
        public static final String TYPE = "type";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String RECEIVERS = "receivers";
        public static final String RECEIVERS_DONE = "receivers_done";
        public static final String COPYERS = "copyers";
        public static final String VOICE_URL = "voice_url";
        public static final String EXTRA = "extra";
        public static final String REMARK = "remark";
        public static final String ATTACHMENT = "attachment";
        public static final String SENDER = "sender";
        public static final String VOICE_SIZE = "voiceS_size";
        public static final String VOICE_TIME = "voice_time";
        public static final String ALARMTIME = "alarmTime";
        public static final String TIME = "time";
        public static final String FINISH_TIME = "finish_time";
        public static final String CONTENT_TYPE = "content_type";


    }

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.ID + " LONG PRIMARY KEY,")
                .append(Columns.CONTENT + " VARCHAR,")
                .append(Columns.DEADLINE + " LONG DEFAULT 0,")
                .append(Columns.CREATE_TIME + " LONG DEFAULT 0,")
                .append(Columns.RECEIVE_TIME + " LONG DEFAULT 0,")
                .append(Columns.LABEL_ID +  " LONG DEFAULT 0,")
                .append(Columns.STATUS +  " INTEGER DEFAULT 0,")
                .append(Columns.PRIORITY +  " INTEGER DEFAULT 0,")
                .append(Columns.TYPE +  " INTEGER DEFAULT 0,")
                .append(Columns.COMMENT_COUNT +  " LONG DEFAULT 0,")
                .append(Columns.RECEIVERS +  " VARCHAR,")
                .append(Columns.RECEIVERS_DONE +  " VARCHAR,")
                .append(Columns.COPYERS +  " VARCHAR,")
                .append(Columns.VOICE_URL +  " VARCHAR,")
                .append(Columns.EXTRA + " VARCHAR,")
                .append(Columns.REMARK +  " VARCHAR,")
                .append(Columns.ATTACHMENT + " VARCHAR,")
                .append(Columns.SENDER +  " LONG DEFAULT 0,")
                .append(Columns.VOICE_SIZE +  " LONG DEFAULT 0,")
                .append(Columns.VOICE_TIME +  " LONG DEFAULT 0,")
                .append(Columns.ALARMTIME +  " LONG DEFAULT 0,")
                .append(Columns.TIME +  " LONG DEFAULT 0,")
                .append(Columns.FINISH_TIME +  " LONG DEFAULT 0,")
                .append(Columns.CONTENT_TYPE +  " INTEGER DEFAULT 0")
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
        // Old versions 0 to 9 fall through to creating the table, and 10 and above do nothing. IF
        // NOT EXISTS keeps the call harmless when the table exists.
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
                db.execSQL(createTable());
            default:
                break;
        }
    }

}

/*
 * Defines the voice_trans table, which maps a message id, its primary key, to a content string,
 * and also has an extra column. getInsertValues builds the values for one row, and selections
 * names the two columns it fills. onUpgrade creates the table for databases upgrading from
 * versions 0 to 6.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;

public class VoiceTransTable extends SQLTable {


    public static final String TABLE_NAME = "voice_trans";

    public static final class Columns extends SQLTable.BaseColumns  {

        public static final String MSGID = "msgId";

        public static final String CONTENT = "content";

        public static final String EXTRA = "extra";
    }

    public static String[] selections = {Columns.MSGID, Columns.CONTENT};

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer()
                .append("CREATE TABLE  IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.MSGID + " VARCHAR PRIMARY KEY,")
                .append(Columns.CONTENT + " VARCHAR,")
                .append(Columns.EXTRA + " VARCHAR )");
        LogUtil.logBaseInfo("createtable....." + getName());
        return buffer.toString();
    }

    /**
     * Returns an empty ContentValues when either argument is null or empty; for example ("m1", "")
     * gives no msgId or content to write.
     */
    public static ContentValues getInsertValues(String msgId, String content) {
        ContentValues values = new ContentValues();
        if(TextUtils.isEmpty(msgId) || TextUtils.isEmpty(content)) {
            return values;
        }
        values.put(Columns.MSGID, msgId);
        values.put(Columns.CONTENT, content);
        return values;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("appadietable::onupgrade ==" + oldVersion);
        // Old versions 0 to 6 fall through to the create, and 7 and above skip it.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                db.execSQL(createTable());
            default:
                break;
        }
    }
}

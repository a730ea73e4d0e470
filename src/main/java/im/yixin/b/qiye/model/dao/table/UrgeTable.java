/*
 * Defines urge_table, which stores urge records with their session id, time and message id, plus
 * an extra column. The table has no primary key or unique constraint, so inserting the same record
 * twice stores two rows. getContentValues maps an UrgeRecord to columns for insertion, and
 * selections lists the columns UrgeTableHelper queries.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.session.urge.UrgeRecord;

public class UrgeTable extends SQLTable {


    public static final class Columns extends SQLTable.BaseColumns  {
        
        public static final String SESSION = "session";
        public static final String TIME = "time";
        public static final String MSGID = "msg_id";

        public static final String EXTRA = "extra";
    }

    public static String[] selections = {Columns.SESSION, Columns.TIME, Columns.MSGID, Columns.EXTRA};

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer();


        buffer.append("CREATE TABLE  IF NOT EXISTS ");
        buffer.append(getName());
        buffer.append("(")
                .append(Columns.SESSION + " VARCHAR,")
                .append(Columns.TIME + " LONG DEFAULT 0,")
                .append(Columns.MSGID + " VARCHAR,")
                .append(Columns.EXTRA + " VARCHAR")
                .append(")");


        LogUtil.logBaseInfo("UrgeTable::createtable....." + getName() + " " + buffer.toString());
        return buffer.toString();
    }

    @Override
    public String getName() {
        return "urge_table";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old versions 0 to 8 fall through to the create, and 9 and above skip it.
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
                db.execSQL(createTable());
            default:
                break;
        }
    }

    /**
     * Fills session, time and msg_id from the record. extra is not written, so it stays empty on
     * insert. ur must not be null.
     */
    public static ContentValues getContentValues(UrgeRecord ur) {
        ContentValues values = new ContentValues();
        values.put(Columns.SESSION, ur.sessionId);
        values.put(Columns.TIME, ur.time);
        values.put(Columns.MSGID, ur.uuid);
        return values;
    }

}

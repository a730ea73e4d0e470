/*
 * Defines the app assistant table's schema, the column list its queries read, and how one message
 * becomes a row: uuid and time from the message, app id and the full JSON of the info.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import com.tencent.wcdb.database.SQLiteDatabase;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

/**
 * The app assistant's messages: one row per message (its uuid is the key), with the app it
 * came from, its time and the message's info as JSON.
 */
public class AppAideTable extends SQLTable {

    public static final class Columns extends SQLTable.BaseColumns {
        public static final String MSG_UUID = "msg_uuid";
        public static final String APP_ID = "app_id";
        public static final String TIME = "time";
        public static final String INFO = "info";
    }

    /**
     * Columns the helper's queries fetch; rows are read back by column name, so their order here
     * does not matter.
     */
    public static final String[] selections = {Columns.MSG_UUID, Columns.APP_ID, Columns.TIME, Columns.INFO};

    @Override
    public String getName() {
        return "app_aide_table";
    }

    @Override
    public String createTable() {
        // IF NOT EXISTS lets this run on every create and upgrade; the uuid key makes a second
        // write of the same message replace its row.
        return "CREATE TABLE IF NOT EXISTS " + getName() + "("
                + Columns.MSG_UUID + " VARCHAR PRIMARY KEY,"
                + Columns.APP_ID + " VARCHAR,"
                + Columns.TIME + " LONG DEFAULT 0,"
                + Columns.INFO + " VARCHAR)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates the table when missing; an existing table keeps its rows and columns
        // whatever the versions.
        db.execSQL(createTable());
    }

    /**
     * info must not be null. INFO holds the whole JSON, so a LIKE search on it also hits JSON
     * field names.
     */
    public static ContentValues getContentValues(String uuid, long time, AppAideInfo info) {
        ContentValues values = new ContentValues();
        values.put(Columns.MSG_UUID, uuid);
        values.put(Columns.APP_ID, info.getAppId());
        values.put(Columns.TIME, time);
        values.put(Columns.INFO, JSON.toJSONString(info));
        return values;
    }
}

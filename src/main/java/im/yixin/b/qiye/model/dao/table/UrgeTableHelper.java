/*
 * Stores and loads urge records in urge_table through AppDbProvider at MatchURI.URGE. insert and
 * delete catch and log any exception, so callers get no sign of failure. getUrgeList maps each
 * cursor row to an UrgeRecord through generateUrgeItem and closes the cursor in finally.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.session.urge.UrgeRecord;

import java.util.ArrayList;
import java.util.List;

public class UrgeTableHelper {


    private static final String TAG = "UrgeTableHelper";

    /**
     * A null record is ignored. Each call adds a new row, since the table has no key to replace
     * on.
     */
    public static void insert(UrgeRecord ur) {
        if(ur == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        try {
            provider.insert(MatchURI.URGE, UrgeTable.getContentValues(ur));
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insert " + e.getMessage());
        }
    }

    /**
     * Removes every row for the session, not just one record.
     */
    public static void delete(String session) {
        AppDbProvider provider = new AppDbProvider();
        try {
            provider.delete(MatchURI.URGE, UrgeTable.Columns.SESSION + "=?", new String[] {session});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "delete " + e.getMessage());
        }
    }



    public static List<UrgeRecord> getUrgeList() {
        Cursor cursor = null;
        AppDbProvider provider = new AppDbProvider();
        // Starts as an empty list, so a failed query and an empty table both return an empty list.
        // An exception partway through returns the rows read so far.
        List<UrgeRecord> datas = new ArrayList<UrgeRecord>();
        try {
            cursor = provider.query(MatchURI.URGE, UrgeTable.selections, null, null, null);
            while(cursor != null && cursor.moveToNext()) {
                datas.add(generateUrgeItem(cursor));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getUrgeList " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return datas;
    }

    /**
     * Reads session, msg_id and time by column name; extra is in the projection but is not copied.
     */
    private static UrgeRecord generateUrgeItem(Cursor cursor) {
        UrgeRecord ur = new UrgeRecord();
        ur.sessionId = cursor.getString(cursor.getColumnIndex(UrgeTable.Columns.SESSION));

        ur.uuid = cursor.getString(cursor.getColumnIndex(UrgeTable.Columns.MSGID));
        ur.time = cursor.getLong(cursor.getColumnIndex(UrgeTable.Columns.TIME));
        return ur;
    }

    private static void closeCursor(Cursor cursor) {
        if(cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }

}

/*
 * Static helpers that read and write team_at_msg through AppDbProvider under MatchURI.ATLIST. Each
 * method first checks NimKit.getAccount(). If it is empty, the method returns 0 or an empty map
 * and does not touch the database. Inserts run a raw statement with placeholders, deletes match by
 * session or by message id, and queryAll groups the stored message ids by session.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//@消息记录表操作
public class AtListTableHelper {
    /**
     * 插入一条数据
     */
    public static long insert(String session, String msgid) {
        // With no account this returns 0, not the -1 that marks a failure below.
        if(TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        long result = -1;
        Cursor orgcursor = null;
        AppDbProvider provider = new AppDbProvider();
        try {
            StringBuffer sqlStr = new StringBuffer();

            // The placeholders follow the column order session, msgid, which is the order of the
            // argument array passed to the query.
            sqlStr.append(String.format("insert into team_at_msg (%s,%s) VALUES( ?, ?)",
                    AtListTable.Columns.SESSION, AtListTable.Columns.MSG_ID));
            // result becomes the row count of the returned cursor. It stays -1 when the cursor is
            // null or an exception is caught and printed.
            orgcursor = provider.query(MatchURI.ATLIST, new String[] { session, msgid },
                    sqlStr.toString(), null, AppDbProvider.EXECSQL);
            if (null != orgcursor) {
                result = orgcursor.getCount();
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            if (null != orgcursor) {
                orgcursor.close();
            }
        }
        return result;
    }

    // 按会话删除
    public static int delete(String session) {
        if(TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        AppDbProvider provider = new AppDbProvider();
        int result = -1;
        try {
            // Returns the provider's delete count, or -1 if the delete throws.
            result = provider.delete(MatchURI.ATLIST, AtListTable.Columns.SESSION + "=?", new String[] { session });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int deleteMsgId(String msgId) {
        if(TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        AppDbProvider provider = new AppDbProvider();
        int result = -1;
        try {
            // Removes the rows for one message id, which is the primary key; the result is the
            // provider's count, or -1 on an exception.
            result = provider.delete(MatchURI.ATLIST, AtListTable.Columns.MSG_ID + "=?", new String[] { msgId });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static HashMap<String,List<String>> queryAll() {
        HashMap<String,List<String>> results = new HashMap<>();
        if(TextUtils.isEmpty(NimKit.getAccount())) {
            return results;
        }
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.ATLIST, new String[]{AtListTable.Columns.SESSION, AtListTable.Columns.MSG_ID}, null, null, null);
        while (cursor.moveToNext()) {
            String session = cursor.getString(cursor.getColumnIndex(AtListTable.Columns.SESSION));
            String msgId = cursor.getString(cursor.getColumnIndex(AtListTable.Columns.MSG_ID));
            // Rows with the same session share one list. For example, (s1,m1), (s1,m2) and (s2,m3)
            // give {s1:[m1,m2], s2:[m3]}.
            List<String> ids = results.get(session);
            if (ids == null) {
                ids = new ArrayList<>(1);
                results.put(session, ids);
            }
            ids.add(msgId);
        }
        cursor.close();
        return results;
    }
}

/*
 * Maintains recent_sort rows for the account from NimKit.getAccount(), storing an ordering value
 * per contact and type. Every method reads that account at call time and does no database work
 * while it is empty. insert writes through a raw "insert or replace" statement, delete removes a
 * row by its full key, and queryAll reads back every row of the current account as RecentSortBean
 * values.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.List;

public class RecentSortTableHelper {

    /**
     * 增加最近会话排序条目
     *
     * @param objId 排序对象id
     * @param index 排位
     * @param type 1-清空历史 2-取消置顶
     */
    public static long insert(String objId, long index, int type) {
        // With no account nothing is written and 0 is returned, which differs from the -1 failure
        // result.
        if (TextUtils.isEmpty(NimKit.getAccount()))
                return 0;

        long result = -1;
        AppDbProvider provider = new AppDbProvider();
        try {
            // Because the statement is "insert or replace" on the (account, contactId, type) key,
            // repeating the call for the same contact and type overwrites the stored time instead
            // of adding a row. The value column is not written.
            StringBuffer buffer = new StringBuffer().append("insert or replace into recent_sort (")
                    .append(RecentSortTable.Columns.ACCOUNT).append(" ,")
                    .append(RecentSortTable.Columns.CONTACTID).append(" ,")
                    .append(RecentSortTable.Columns.TIME).append(" ,")
                    .append(RecentSortTable.Columns.TYPE).append(")").append(" VALUES")
                    .append("( ").append("?").append(", ")
                    .append("?").append(", ")
                    .append("?").append(", ")
                    .append("?").append(")");
            // The four bind values are passed in the projection slot and the statement in the
            // selection slot, with AppDbProvider.EXECSQL in the sort-order slot. The bind values
            // must follow the column order above. The index argument is stored in the time column.
            Cursor cursor = provider.query(MatchURI.RECENTSORT, new String[] {NimKit.getAccount(), objId, String.valueOf(index),String.valueOf(type)}, buffer.toString(), null, AppDbProvider.EXECSQL);
            if (cursor != null) {
                // The result is the cursor's row count; it stays -1 if no cursor came back or the
                // call threw.
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long insert(String objId, long index) {
        return insert(objId,index,RecentSortTable.TYPE_CLEAR);
    }
    public static long insertWithStickTopCancel(String objId,long index) {
        return insert(objId,index,RecentSortTable.TYPE_STICKTOP);
    }

    /**
     * 删除某一条排序
     * @param objId id
     * @param type 1-清空历史 2-取消置顶
     */
    public static int delete(String objId,int type) {
        if (TextUtils.isEmpty(NimKit.getAccount()))
            return 0;

        AppDbProvider provider = new AppDbProvider();
        int result = -1;
        try {
            // Matches all three key columns, so at most one row is removed. Returns -1 on an
            // exception and 0 without an account.
            result = provider.delete(MatchURI.RECENTSORT, RecentSortTable.Columns.ACCOUNT + "=? and "
                    + RecentSortTable.Columns.CONTACTID + "=? and "+ RecentSortTable.Columns.TYPE + "=? ",
                     new String[] {NimKit.getAccount(), objId, String.valueOf(type)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询所有条目
     */
    public static List<RecentSortBean> queryAll() {
        List<RecentSortBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return list;
        }

        AppDbProvider provider = new AppDbProvider();
        // No sort order is given, so rows come back in the database's own order, not sorted by
        // time.
        Cursor cursor = provider.query(MatchURI.RECENTSORT, new String[]{RecentSortTable.Columns.ACCOUNT, RecentSortTable.Columns.CONTACTID, RecentSortTable.Columns.TIME,RecentSortTable.Columns.TYPE}
                , RecentSortTable.Columns.ACCOUNT +"=?"
                , new String[]{NimKit.getAccount()}
                , null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(RecentSortTable.Columns.CONTACTID));
            long time = cursor.getLong(cursor.getColumnIndex(RecentSortTable.Columns.TIME));
            int type = cursor.getInt(cursor.getColumnIndex(RecentSortTable.Columns.TYPE));
            list.add(new RecentSortBean(id, time, type));
        }
        cursor.close();
        return list;
    }



    public static final class RecentSortBean {
        public String id;
        public long time;
        public int type;

        public RecentSortBean(String id, long time, int type) {
            this.id = id;
            this.time = time;
            this.type = type;
        }

        /**
         * Sets type to TYPE_CLEAR when none is given.
         */
        public RecentSortBean(String id, long time) {
            this.id = id;
            this.time = time;
            this.type = RecentSortTable.TYPE_CLEAR;
        }
    }
}

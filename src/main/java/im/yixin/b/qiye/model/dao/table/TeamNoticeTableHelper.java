/*
 * Reads and writes the current account's last-read notice marker for each team in team_notice
 * through AppDbProvider. Both methods filter or write by NimKit.getAccount(), so a marker saved
 * under one account is not seen under another. findNoticeLastTime reads the stored last_read_id,
 * and addReadNoticeReadId writes it.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

public class TeamNoticeTableHelper {
    /**
     * Returns last_read_id for the team and current account, or "" when no row matches. The filter
     * covers both primary key columns, so only the first row is read.
     */
    public static String findNoticeLastTime(String id) {
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.TEAMNOTICE, new String[] {
                TeamNoticeTable.Columns.TEAMID, TeamNoticeTable.Columns.ACCOUNT,
                TeamNoticeTable.Columns.LAST_READ_ID
        },
                TeamNoticeTable.Columns.TEAMID + "=? and " + TeamNoticeTable.Columns.ACCOUNT + "=?",
                new String[] {
                        id, NimKit.getAccount()
                }, null);
        String time = "";
        if (cursor != null && cursor.moveToNext()) {
            time = cursor.getString(cursor.getColumnIndex(TeamNoticeTable.Columns.LAST_READ_ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return time;
    }

    public static int addReadNoticeReadId(String teamId, String time) {
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = null;
        int rowInsertedTotal = 0;
        try {
            // insert or replace overwrites an existing row with the same account and teamid
            // instead of failing on the key. read_time is not written, so a replaced row goes back
            // to its default of 0.
            StringBuffer sb = new StringBuffer()
                    .append("insert or replace into team_notice (")
                    .append(TeamNoticeTable.Columns.ACCOUNT).append(" ,")
                    .append(TeamNoticeTable.Columns.TEAMID).append(" ,")
                    .append(TeamNoticeTable.Columns.LAST_READ_ID).append(") values( ?, ? ,?)");
            // The statement goes in the selection slot, its three bound values in the projection
            // slot, and AppDbProvider.EXECSQL in the sort slot. The result is the returned
            // cursor's row count, or 0 when there is no cursor or an exception is thrown.
            cursor = provider
                    .query(MatchURI.TEAMNOTICE,
                            new String[] {
                                    NimKit.getAccount(),
                                    teamId,
                                    time,
                            }, sb.toString(), null, AppDbProvider.EXECSQL);
            if (cursor != null) {
                rowInsertedTotal = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowInsertedTotal;
    }
}

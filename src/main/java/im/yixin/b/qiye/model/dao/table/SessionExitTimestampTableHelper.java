/*
 * Reads and writes session exit timestamps through AppDbProvider at
 * MatchURI.SESSION_EXIT_TIMESTAMP, keyed by session_key. The write methods turn the provider's row
 * id or affected-row count into a boolean. The single lookup falls back to -1, and the full scan
 * returns the rows as SessionRecord objects. No state is kept between calls, and exceptions from
 * the provider reach the caller except when a cursor is closed.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.session.appinfo.SessionRecord;

import java.util.ArrayList;
import java.util.List;

public class SessionExitTimestampTableHelper {

    /**
     * Projection for queryAll: the key first, then the timestamp.
     */
    private static final String[] SQL_SELECT_PROJECTS = {SessionExitTimestampTable.Columns.SESSION_KEY,
            SessionExitTimestampTable.Columns.SESSION_EXIT_TIMESTAMP};

    /**
     * Key match shared by delete, update and the single lookup.
     */
    private static final String SQL_SELECT_CONDITION = SessionExitTimestampTable.Columns.SESSION_KEY + "=?";

    /**
     * 新插入一条会话退出时间戳记录
     */
    public static boolean addSessionExitTimestampLog(String sessionKey, long exitTimestamp) {
        AppDbProvider provider = new AppDbProvider();
        long result = provider.insert(MatchURI.SESSION_EXIT_TIMESTAMP, SessionExitTimestampTable.fillSessionExitTimestamp(sessionKey, exitTimestamp));
        // A row id above 0 counts as success; any result of 0 or below gives false.
        return result > 0;
    }

    /**
     * 新插入会话退出时间戳记录，如果已存在则替换
     */
    public static boolean addOrUpdateSessionExitTimestampLog(String sessionKey, long exitTimestamp) {
        AppDbProvider provider = new AppDbProvider();
        // Replaces any existing row with the same key, so this works whether or not the session
        // was stored before.
        long result = provider.insertOrReplace(MatchURI.SESSION_EXIT_TIMESTAMP,
                SessionExitTimestampTable.fillSessionExitTimestamp(sessionKey, exitTimestamp));
        return result > 0;
    }

    /**
     * 删除一条会话退出时间戳记录
     */
    public static boolean deleteSessionExitTimestampLog(String sessionKey) {
        AppDbProvider provider = new AppDbProvider();
        int result = provider.delete(MatchURI.SESSION_EXIT_TIMESTAMP, SQL_SELECT_CONDITION, new String[]{sessionKey});
        // Returns false when no row had that key.
        return result > 0;
    }

    /**
     * 根据SessionKey更新退出时间戳记录
     */
    public static boolean updateSessionExitTimestampLog(String sessionKey, long exitTimestamp) {
        AppDbProvider provider = new AppDbProvider();
        int result = provider.update(MatchURI.SESSION_EXIT_TIMESTAMP, SessionExitTimestampTable.fillSessionExitTimestamp(sessionKey, exitTimestamp),
                SQL_SELECT_CONDITION, new String[] {sessionKey});
        // Returns true only if a row with that key already existed; it does not create a row.
        return result > 0;
    }

    /**
     * 根据SessionKey查询其对应的退出时间戳，没有则返回-1
     *
     * @return 返回上次退出时记录的时间戳，不存在则返回-1
     */
    public static long querySessionExitTimestamp(String sessionKey) {
        long timestamp = -1;
        AppDbProvider provider = new AppDbProvider();
        // Passes "1" as the limit, so at most one row is read.
        Cursor cursor = provider.query(MatchURI.SESSION_EXIT_TIMESTAMP, new String[]{SessionExitTimestampTable.Columns.SESSION_EXIT_TIMESTAMP},
                SQL_SELECT_CONDITION, new String[] {sessionKey}, null, "1");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                timestamp = cursor.getLong(cursor.getColumnIndex(SessionExitTimestampTable.Columns.SESSION_EXIT_TIMESTAMP));
            }
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays -1 when no cursor or no row came back.
        return timestamp;
    }

    /**
     * 查询所有退出时间戳记录
     */
    public static List<SessionRecord> queryAll() {
        // Returns null when the provider gives no cursor but an empty list when the table is
        // simply empty, so callers must handle both cases.
        List<SessionRecord> records = null;
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.SESSION_EXIT_TIMESTAMP, SQL_SELECT_PROJECTS, null, null, null);
        if (cursor != null) {
            records = new ArrayList<>();
            while (cursor.moveToNext()) {
                SessionRecord record = new SessionRecord();
                // session_key goes into sessionName and timestamp goes into lastActiveTime.
                record.sessionName = cursor.getString(cursor.getColumnIndex(SessionExitTimestampTable.Columns.SESSION_KEY));
                record.lastActiveTime = cursor.getLong(cursor.getColumnIndex(SessionExitTimestampTable.Columns.SESSION_EXIT_TIMESTAMP));
                records.add(record);
            }
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return records;
    }
}

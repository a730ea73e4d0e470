/*
 * Stores and reads notice records through AppDbProvider at MatchURI.NOTICE, creating a new
 * provider on each call with no shared state. Writes turn a Notice into ContentValues through
 * NoticeTable and match rows on the "id" column. The upsert paths call hasNotice first and then
 * update or insert, so each notice costs one query plus one write. Reads sort by createtime
 * descending and rebuild Notice objects column by column, and every cursor is closed through
 * closeCursor. Failures are logged or printed and turned into a default result instead of being
 * thrown.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.work.importantnotice.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticesTableHelper {
    private static final String TAG = "NoticesTableHelper";

    /**
     * A null list does nothing. The try wraps the whole loop, so an exception on one notice ends
     * the loop: notices before it stay written and notices after it are skipped.
     */
    public static void insertOrUpdate(List<Notice> list) {
        if (list == null)
            return;
        AppDbProvider provider = new AppDbProvider();
        try {
            for (Notice notice : list) {
                if (hasNotice(notice.getId())) {
                    // The id is bound as a string for "id=?", so id 42 becomes "42".
                    provider.update(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice), "id=?", new String[]{notice.getId() + ""});
                } else {
                    provider.insert(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice));
                }
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insertOrUpdate " + e.getMessage());
        }
    }

    /**
     * Inserts every notice without checking whether it exists; as in the upsert, a failure partway
     * skips the remaining notices.
     */
    public static void insert(List<Notice> list) {
        if (list == null)
            return;
        AppDbProvider provider = new AppDbProvider();
        try {
            for (Notice notice : list) {
                provider.insert(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "inser " + e.getMessage());
        }
    }

    public static void insertOrUpdate(Notice notice) {
        if (notice == null)
            return;
        AppDbProvider provider = new AppDbProvider();
        try {
            if (hasNotice(notice.getId())) {
                provider.update(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice), "id=?", new String[]{notice.getId() + ""});
            } else {
                provider.insert(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insertOrUpdate " + e.getMessage());
        }
    }

    /**
     * Returns the provider's deleted-row count, or -1 if the delete threw.
     */
    public static int deleteById(long id) {
        AppDbProvider provider = new AppDbProvider();
        int result = -1;
        try {
            result = provider.delete(MatchURI.NOTICE, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int deleteAll() {
        AppDbProvider provider = new AppDbProvider();
        int result = -1;
        try {
            // Passes no selection and no arguments, so no row filter is applied; -1 again means an
            // exception.
            result = provider.delete(MatchURI.NOTICE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches on id only; if no row has that id, nothing changes.
     */
    public static void update(Notice notice) {
        AppDbProvider provider = new AppDbProvider();
        try {
            provider.update(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice), "id=?", new String[]{notice.getId() + ""});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "update " + e.getMessage());
        }
    }

    public static boolean hasNotice(long noticeId) {
        boolean result;
        AppDbProvider provider = new AppDbProvider();
        // Fetches only the id column, because only the row count matters.
        Cursor cursor = provider.query(MatchURI.NOTICE, new String[]{"id"}, "id=?", new String[]{String.valueOf(noticeId)}, null);
        try {
            // If the query returned no cursor, this call throws inside the try and the method
            // answers false; closeCursor accepts null.
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            result = false;
            LogUtil.logTrace(TAG, "hasNotice " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Never returns null: no rows, no cursor or a read error all give an empty list. If an error
     * happens partway, the notices read before it are kept.
     */
    public static List<Notice> getNoticesList() {
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.NOTICE, NoticeTable.selections, null, null, "createtime DESC");
        List<Notice> list = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                Notice notice = new Notice();
                notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setCreateName(cursor.getString(cursor.getColumnIndex("createname")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                notice.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
                list.add(notice);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Uses the same newest-first order and keeps only the first row. The result is the notice with
     * the largest createtime, or null when the table is empty or the read fails.
     */
    public static Notice getTopNotice() {
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.NOTICE, NoticeTable.selections, null, null, "createtime DESC");
        Notice notice = null;
        try {
            if (cursor.moveToFirst()) {
                notice = new Notice();
                notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setCreateName(cursor.getString(cursor.getColumnIndex("createname")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                notice.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return notice;
    }

    public static List<Notice> getNoticesList(int limit) {
        AppDbProvider provider = new AppDbProvider();
        // The limit is appended to the sort clause, so limit 5 gives "createtime DESC limit 5" and
        // returns at most the five newest notices.
        Cursor cursor = provider.query(MatchURI.NOTICE, NoticeTable.selections, null, null, "createtime DESC limit " + limit);
        List<Notice> list = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                Notice notice = new Notice();
                notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setCreateName(cursor.getString(cursor.getColumnIndex("createname")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                notice.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
                list.add(notice);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Counts rows by fetching them with the NoticeTable.creaters projection; no cursor gives 0.
     * The int count widens to long.
     */
    public static long count() {
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.NOTICE, NoticeTable.creaters, null, null, "createtime DESC");
        if (cursor == null) {
            return 0;
        } else {
            int count = cursor.getCount();
            closeCursor(cursor);
            return count;
        }
    }

    public static ArrayList<String> getNoticeCreators(int limit) {
        AppDbProvider provider = new AppDbProvider();
        // Grouping by createname and creator with MAX(createtime) yields one row per creator pair
        // at its latest time. For example, rows (A,a,100), (A,a,300), (B,b,200) with limit 2 give
        // A at 300 and then B at 200, so the list is [A, B].
        String sql = "SELECT DISTINCT createname,creator, MAX(createtime) AS createtime FROM notices"
                + " GROUP BY createname,creator"
                + " ORDER BY createtime DESC"
                + " LIMIT " + limit;
        // The whole statement goes in the selection slot and AppDbProvider.EXECSQL goes in the
        // sort-order slot, instead of a normal table query.
        Cursor cursor = provider.query(MatchURI.NOTICE, null, sql, null, AppDbProvider.EXECSQL);
        ArrayList<String> list = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("createname")));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Accepts a null cursor and logs and swallows a failing close, so every finally block can call
     * it without checks.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
        }
    }
}

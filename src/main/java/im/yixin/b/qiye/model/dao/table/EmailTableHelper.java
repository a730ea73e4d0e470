/*
 * Stores and reads Email records in the email table, creating a new AppDbProvider on each call.
 * Writers insert emails, delete them, and update the read flag or attachment path by mid. Readers
 * map rows back through generateEmail or pick a single column, and getUnreadCount counts rows with
 * read=0. Every method catches and logs exceptions instead of throwing, so a failure shows only as
 * null, an empty list, 0 or an unchanged table. Cursors are closed in finally through closeCursor.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.work.email.Email;

import java.util.ArrayList;
import java.util.List;

public class EmailTableHelper {

    private static final String TAG = "EmailTableHelper";

    /**
     * 插入邮件
     */
    public static void insert(Email email) {
        // A null email is ignored; otherwise the row goes in with read=0, as set by
        // EmailTable.getContentValues.
        if (email == null) {
            return;
        }
        AppDbProvider appDbProvider = new AppDbProvider();
        try {
            appDbProvider.insert(MatchURI.EMAIL, EmailTable.getContentValues(email));
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insert " + e.getMessage());
        }
    }

    /**
     * 删除邮件
     */
    public static void delete(String mid) {
        AppDbProvider appDbProvider = new AppDbProvider();
        try {
            // Deletes the single row whose primary key equals mid; an unknown mid deletes nothing.
            appDbProvider.delete(MatchURI.EMAIL, EmailTable.Columns.MID + "=?", new String[]{mid});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "delete " + e.getMessage());
        }
    }

    public static void deleteAll() {
        AppDbProvider appDbProvider = new AppDbProvider();
        try {
            // Null selection and arguments delete every email row.
            appDbProvider.delete(MatchURI.EMAIL, null, null);
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "deleteAll " + e.getMessage());
        }
    }

    /**
     * 更新已读状态
     */
    public static void updateReadState(String mid) {
        AppDbProvider appDbProvider = new AppDbProvider();
        try {
            ContentValues contentValues = new ContentValues();
            // Marking an email read sets 1, matching the 0 written at insert and the value
            // getUnreadCount filters on.
            contentValues.put(EmailTable.Columns.READ, 1);
            appDbProvider.update(MatchURI.EMAIL, contentValues, EmailTable.Columns.MID + "=?", new String[]{mid});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "delete " + e.getMessage());
        }
    }

    /**
     * 更新附件路径
     */
    public static void updateAttachUrl(String mid, String attachUrl) {
        AppDbProvider appDbProvider = new AppDbProvider();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(EmailTable.Columns.ATTACH_URL, attachUrl);
            // Overwrites attach_url for mid; an unknown mid updates nothing.
            appDbProvider.update(MatchURI.EMAIL, contentValues, EmailTable.Columns.MID + "=?", new String[]{mid});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "updateAttachUrl " + e.getMessage());
        }
    }

    /**
     * 根据邮件Mid查询获取邮件信息
     */
    public static Email getEmailByMid(String mid) {

        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            // mid is the primary key, so at most one row matches and the sentdate ordering does
            // not change the result; only the first row is mapped.
            cursor = appDbProvider.query(MatchURI.EMAIL, EmailTable.selections, EmailTable.Columns.MID + "=?", new String[]{mid}, EmailTable.Columns.SENTDATE + " desc");
            if (cursor != null && cursor.moveToNext()) {
                return generateEmail(cursor);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getEmailList " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 根据邮件Mid查询附件路径
     */
    public static String getAttachUrl(String mid) {

        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            // The full projection is fetched but only attach_url is returned. Null comes back both
            // when the mid is unknown and when the path was never set.
            cursor = appDbProvider.query(MatchURI.EMAIL, EmailTable.selections, EmailTable.Columns.MID + "=?", new String[]{mid}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(EmailTable.Columns.ATTACH_URL));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getAttachUrl " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 根据邮件Mid查询获msgId
     */
    public static String getMsgIdByMid(String mid) {

        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            // Same lookup as getAttachUrl, returning msg_id instead.
            cursor = appDbProvider.query(MatchURI.EMAIL, EmailTable.selections, EmailTable.Columns.MID + "=?", new String[]{mid}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(EmailTable.Columns.MSG_ID));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getMsgIdByMid " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 查询邮箱信息
     */
    public static List<Email> getEmailList() {

        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = null;
        List<Email> emailList = new ArrayList<>();
        try {
            // Rows come back newest sentdate first; on an exception the list holds the emails read
            // before it.
            cursor = appDbProvider.query(MatchURI.EMAIL, EmailTable.selections, null, null, EmailTable.Columns.SENTDATE + " desc");
            while (cursor != null && cursor.moveToNext()) {
                emailList.add(generateEmail(cursor));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getEmailList " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return emailList;
    }

    /**
     * The cursor must be positioned on a row and include every column in EmailTable.selections,
     * because each value is looked up by column name.
     */
    @NonNull
    private static Email generateEmail(Cursor cursor) {
        Email email = new Email();
        email.setMid(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.MID)));
        email.setTimetag(cursor.getLong(cursor.getColumnIndex(EmailTable.Columns.TIMETAG)));
        email.setSentDate(cursor.getLong(cursor.getColumnIndex(EmailTable.Columns.SENTDATE)));
        email.setFrom(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.FROM)));
        email.setTo(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.TO)));
        email.setSubject(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.SUBJECT)));
        email.setAttachment(cursor.getInt(cursor.getColumnIndex(EmailTable.Columns.ATTACHMENT)));
        email.setContent(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.CONTENT)));
        email.setIsRead(cursor.getInt(cursor.getColumnIndex(EmailTable.Columns.READ)));
        email.setAttachUrl(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.ATTACH_URL)));
        email.setMsgId(cursor.getString(cursor.getColumnIndex(EmailTable.Columns.MSG_ID)));
        return email;
    }

    public static int getUnreadCount() {
        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            // The count is the size of the cursor rather than the result of a COUNT query. "0" is
            // bound as a string and compared with the INTEGER read column.
            cursor = appDbProvider.query(MatchURI.EMAIL, EmailTable.selections, EmailTable.Columns.READ + "=?", new String[]{"0"}, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getUnreadCount " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Swallows close errors so they cannot escape the callers' finally blocks.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }
}

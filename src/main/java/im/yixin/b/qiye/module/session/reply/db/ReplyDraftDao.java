/*
 * Saves, deletes and loads one reply draft per session key through the app's database provider.
 * Rows are matched on session_key. The RepliedMessage fields d, a and b map to the message id,
 * user id and content columns.
 */
package im.yixin.b.qiye.module.session.reply.db;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;

/**
 * 消息回复草稿Dao
 */
public final class ReplyDraftDao {

    private static final String[] COLUMNS = {"replied_msg_id", "replied_msg_user_id", "replied_msg_content"};

    public static boolean saveDraft(String cacheKey, RepliedMessage repliedMessage) {
        // session_key is the table's primary key, so saving again for the same key replaces the
        // earlier row; the result is true only when the provider reports a positive value.
        return new AppDbProvider().insertOrReplace(MatchURI.TEAM_MSG_REPLY_DRAFT,
                ReplyDraftTable.toContentValues(cacheKey, repliedMessage)) > 0;
    }

    public static boolean deleteDraft(String cacheKey) {
        // An empty key returns false without touching the database.
        if (TextUtils.isEmpty(cacheKey)) {
            return false;
        }
        int delete = new AppDbProvider().delete(MatchURI.TEAM_MSG_REPLY_DRAFT,
                "session_key=?", new String[]{cacheKey});
        return delete > 0;
    }

    public static RepliedMessage loadDraft(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        Cursor cursor = new AppDbProvider().query(MatchURI.TEAM_MSG_REPLY_DRAFT, COLUMNS,
                "session_key=?", new String[]{cacheKey}, null, "1");
        // A non-null cursor yields a RepliedMessage even when no row matches, so callers get an
        // object with null fields rather than null. Null comes back only for an empty key or a
        // null cursor.
        RepliedMessage result = null;
        if (cursor != null) {
            result = new RepliedMessage();
            while (cursor.moveToNext()) {
                String msgId = cursor.getString(cursor.getColumnIndex("replied_msg_id"));
                String userId = cursor.getString(cursor.getColumnIndex("replied_msg_user_id"));
                String content = cursor.getString(cursor.getColumnIndex("replied_msg_content"));

                result.d = msgId;
                result.a = userId;
                result.b = content;
            }
            try {
                // A failure while closing is only printed, and the loaded draft is still returned.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

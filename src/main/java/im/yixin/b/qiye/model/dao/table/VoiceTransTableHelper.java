/*
 * Saves and reads the text transcribed from voice messages, one row per message id, through
 * AppDbProvider on the VOICE_TRANS URI. The writer and the reader share only that table.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;

public class VoiceTransTableHelper {

    private static final String TAG = "VoiceTransTableHelper";

    public static void insertTransData(String msgId, String content) {
        // Nothing is written when either the id or the text is null or empty.
        if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(content)) {
            AppDbProvider adp = new AppDbProvider();
            adp.insert(MatchURI.VOICE_TRANS, VoiceTransTable.getInsertValues(msgId, content));
        }
    }

    public static String findAudioMsgText(String msgId) {
        AppDbProvider adp = new AppDbProvider();
        String content = null;
        Cursor cursor = null;
        try {
            cursor = adp.query(MatchURI.VOICE_TRANS, VoiceTransTable.selections, "msgId" + "=?", new String[]{msgId}, null);
            // Only the first matching row is read. No match, a null cursor or a failed query all
            // leave the result null.
            if (cursor != null && cursor.moveToNext()) {
                content = cursor.getString(cursor.getColumnIndex("content"));
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getAttachUrl " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return content;
    }
}

/*
 * Stores app assistant messages as rows through AppDbProvider and reads them back by parsing the
 * JSON kept in the info column. Writes are keyed by message uuid; reads sort by time, newest
 * first, and either keep each app's latest info or filter by keyword. Database errors are logged
 * and swallowed, so callers get no signal and a query returns what it had gathered.
 * reInsertAppAideData rebuilds the rows from the messaging SDK's local history in a callback and
 * then sets the APP_AIDE_V2_DATALOAD preference.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.session.attachment.AbstractAppAideMessage;
import im.yixin.b.qiye.network.http.res.AppAideInfo;

/**
 * Reads and writes the app assistant's message records (AppAideTable).
 */
public class AppAideTableHelper {

    private static final String TAG = "AppAideTableHelper";

    /** How many of the assistant's stored messages a re-insert reads. */
    private static final int REINSERT_LIMIT = 1000;

    public static void insertAppAideInfo(IMMessage msg, AppAideInfo info) {
        if (msg == null || info == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        try {
            // Replaces any row with the same uuid, so inserting a message twice keeps one row.
            provider.insertOrReplace(MatchURI.APPAIDE, AppAideTable.getContentValues(msg.getUuid(), msg.getTime(), info));
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insert " + e.getMessage());
        }
    }

    /** messages and infos are parallel lists. */
    public static void insertAppAideInfos(List<IMMessage> messages, List<AppAideInfo> infos) {
        if (messages == null || infos == null) {
            return;
        }
        // Pairs by position up to the shorter list: 3 messages with 2 infos store the first two
        // pairs.
        int n = Math.min(messages.size(), infos.size());
        for (int i = 0; i < n; i++) {
            insertAppAideInfo(messages.get(i), infos.get(i));
        }
    }

    public static void deleteAppAideMsg(String uuid) {
        AppDbProvider provider = new AppDbProvider();
        try {
            provider.delete(MatchURI.APPAIDE, AppAideTable.Columns.MSG_UUID + "=?", new String[]{uuid});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "delete " + e.getMessage());
        }
    }

    /**
     * One info per app that has messages: its latest message's, newest app first.
     */
    public static List<AppAideInfo> queryAppHasDataInfos() {
        List<AppAideInfo> infos = new ArrayList<AppAideInfo>();
        List<String> seen = new ArrayList<String>();
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = null;
        try {
            cursor = provider.query(MatchURI.APPAIDE, AppAideTable.selections, null, null,
                    AppAideTable.Columns.TIME + " DESC");
            // Rows come newest first, so the first row seen for an app is its latest: rows A at 3,
            // B at 2, A at 1 yield A's time-3 info, then B's.
            while (cursor != null && cursor.moveToNext()) {
                String appId = cursor.getString(cursor.getColumnIndex(AppAideTable.Columns.APP_ID));
                // A null app id also forms one group, so only the first row without an app id is
                // kept.
                if (seen.contains(appId)) {
                    continue;
                }
                seen.add(appId);
                AppAideInfo info = JSON.parseObject(cursor.getString(cursor.getColumnIndex(AppAideTable.Columns.INFO)),
                        AppAideInfo.class);
                // A row whose info parses to null is dropped, yet its app was already marked seen,
                // so that app's older rows are not used either.
                if (info != null) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "queryAppHasDataInfos " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * The infos whose title, content or a form line holds the keyword (case ignored), newest
     * first; one per message.
     */
    public static List<AppAideInfo> searchInfos(String keyword) {
        List<AppAideInfo> infos = new ArrayList<AppAideInfo>();
        // keyword must not be null; it is lower-cased with the default locale, as are the fields
        // in matches.
        String lower = keyword.toLowerCase();
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = null;
        try {
            // LIKE over the whole JSON only narrows the rows: it ignores case for ASCII only, %
            // and _ in the keyword act as wildcards, and a keyword such as "title" can match rows
            // through the key name alone. matches then checks the real fields.
            cursor = provider.query(MatchURI.APPAIDE, AppAideTable.selections, AppAideTable.Columns.INFO + " LIKE ?",
                    new String[]{"%" + keyword + "%"}, AppAideTable.Columns.TIME + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                AppAideInfo info = JSON.parseObject(cursor.getString(cursor.getColumnIndex(AppAideTable.Columns.INFO)),
                        AppAideInfo.class);
                if (info != null && matches(info, lower)) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "searchInfos " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Checks the title, then the content, then each form line, skipping nulls; the first hit
     * returns true.
     */
    private static boolean matches(AppAideInfo info, String lowerKeyword) {
        if (info.getTitle() != null && info.getTitle().toLowerCase().contains(lowerKeyword)) {
            return true;
        }
        if (info.getContent() != null && info.getContent().toLowerCase().contains(lowerKeyword)) {
            return true;
        }
        if (info.getForm() != null) {
            for (String line : info.getForm()) {
                if (line != null && line.toLowerCase().contains(lowerKeyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the records from the assistant's stored messages, then marks the data as loaded.
     */
    public static void reInsertAppAideData() {
        String sessionId = SpecialContactEnum.APP_ASSISTANT.getUserId();
        // Queries the assistant's P2P session from an empty anchor message, asking for up to
        // REINSERT_LIMIT messages in the QUERY_OLD direction; the result arrives later in the
        // callback.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, 0);
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, REINSERT_LIMIT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // With no result, nothing is written and the loaded flag stays unset.
                        if (result == null) {
                            return;
                        }
                        for (IMMessage msg : result) {
                            // Only messages whose attachment is an app assistant message carry an
                            // info; others are skipped.
                            if (msg.getAttachment() instanceof AbstractAppAideMessage) {
                                insertAppAideInfo(msg, ((AbstractAppAideMessage) msg.getAttachment()).getInfo());
                            }
                        }
                        // Set once the loop ends, even when the list was empty or single inserts
                        // failed, since insert errors are only logged.
                        FNPreferences.APP_AIDE_V2_DATALOAD.put(true);
                    }
                });
    }
}

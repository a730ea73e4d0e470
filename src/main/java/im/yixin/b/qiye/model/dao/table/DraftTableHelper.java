/*
 * Reads and writes session drafts in the draft table, scoped to the account returned by
 * NimKit.getAccount(). Each method returns early without touching the database when that account
 * is empty: insert and delete return 0, and queryAll returns an empty list. Insert runs a raw
 * insert-or-replace statement, delete removes by session and account, and queryAll lists every
 * draft of the account.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.common.SessionDraft;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.List;

public class DraftTableHelper {
    /**
     * Returns 0 with no account and -1 when the provider gives no cursor or throws. Otherwise it
     * returns the row count of the returned cursor.
     */
    public static long  insert(
                             String sessionId ,
                             String content ,
                             String extension) {
        if(TextUtils.isEmpty(NimKit.getAccount()))
            return 0;
        long rowCount=-1;
        AppDbProvider appDbProvider = new AppDbProvider();
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("insert or replace into draft (").append(DraftTable.Columns.SESSIONID)
                    .append(" ,").append(DraftTable.Columns.CONTENT)
                    .append(" ,").append(DraftTable.Columns.ACCOUNT)
                    .append(" ,").append(DraftTable.Columns.EXTENSION)
                    .append( ") VALUES( ?, ?, ?, ?)");
            // The raw statement goes through query with AppDbProvider.EXECSQL as the last argument
            // instead of a column projection.
            String[] args = extension == null ? new String[]{sessionId, content, NimKit.getAccount()} : new String[]{sessionId, content, NimKit.getAccount(), extension};
            Cursor cursor = appDbProvider.query(MatchURI.DRAFT,args,buffer.toString(),null,AppDbProvider.EXECSQL);
            if(cursor != null) {
                rowCount = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    /**
     * Deletes only the current account's draft for sessionId and returns the provider's count, or
     * -1 if it throws.
     */
    public static int delete(String sessionId) {
        if(TextUtils.isEmpty(NimKit.getAccount()))
            return 0;
        AppDbProvider appDbProvider = new AppDbProvider();
        int count = -1;
        try {
            count=appDbProvider.delete(MatchURI.DRAFT,DraftTable.Columns.SESSIONID + "=? and "+ DraftTable.Columns.ACCOUNT+ "=?", new String[]{sessionId, NimKit.getAccount()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    public static List<SessionDraft> queryAll() {
        List<SessionDraft> drafts = new ArrayList<>();
        if(TextUtils.isEmpty(NimKit.getAccount()))
            return drafts;
        AppDbProvider appDbProvider = new AppDbProvider();
        // Only the three projected columns are read; account is the filter, not a result column.
        Cursor cursor = appDbProvider.query(MatchURI.DRAFT, new String[]{DraftTable.Columns.SESSIONID,DraftTable.Columns.CONTENT,DraftTable.Columns.EXTENSION}, DraftTable.Columns.ACCOUNT+"=?", new String[] {NimKit.getAccount()}, null);
        while (cursor.moveToNext()) {
            SessionDraft draft = new SessionDraft();
            draft.setSessionId(cursor.getString(cursor.getColumnIndex(DraftTable.Columns.SESSIONID)));
            draft.setDraftContent(cursor.getString(cursor.getColumnIndex(DraftTable.Columns.CONTENT)));
            draft.setExtension(cursor.getString(cursor.getColumnIndex(DraftTable.Columns.EXTENSION)));
            drafts.add(draft);
        }
        cursor.close();
        return drafts;
    }
}

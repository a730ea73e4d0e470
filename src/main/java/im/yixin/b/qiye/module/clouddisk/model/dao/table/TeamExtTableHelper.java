/*
 * Stores and reads one team_ext row per team, holding its files_last_update_time and
 * files_last_update_id. Callers share one lazily created instance. Each call fetches the database
 * from AppDbProvider for MatchURI.TEAM_EXT. Writes use SQL REPLACE keyed on _id, and reads look
 * the row up by the same _id, giving null when no row exists.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.clouddisk.model.TeamExt;

public class TeamExtTableHelper {

    private static TeamExtTableHelper sTeamExtTableHelper;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static TeamExtTableHelper getTeamExtTableHelper() {
        if (sTeamExtTableHelper == null) {
            synchronized (TeamExtTableHelper.class) {
                if (sTeamExtTableHelper == null) {
                    sTeamExtTableHelper = new TeamExtTableHelper();
                }
            }
        }
        return sTeamExtTableHelper;
    }

    /**
     * REPLACE on the primary key _id overwrites a team's earlier row instead of adding a second
     * one. Failures are logged and returned as false, not thrown.
     */
    private boolean replaceValues(String table, ContentValues values) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_EXT);
        try {
            database.replaceOrThrow(table, null, values);
            return true;
        } catch (Exception e) {
            LogUtil.logWarn(getClass().getSimpleName(), "insert or update " + values + " into table" + table + " failed.", e);
            return false;
        }
    }

    public boolean insertOrUpdateTeamExt(TeamExt teamExt) {
        ContentValues values = new ContentValues();
        values.put("_id", teamExt.getGroupId());
        values.put("files_last_update_time", teamExt.getFilesLastUpdateTime());
        values.put("files_last_update_id", teamExt.getFilesLastUpdateId());
        return replaceValues("team_ext", values);
    }

    public TeamExt getTeamExtByTeamId(String teamId) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_EXT);
        Cursor cursor = database.query("team_ext",
                null,
                "_id = ?",
                new String[]{teamId},
                null, null, null, null);
        try {
            return getTeamExtFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private TeamExt getTeamExtFromCursor(Cursor cursor) {
        // A null cursor or an empty result gives null.
        return cursor != null && cursor.moveToFirst() ? TeamExt.fromCursor(cursor) : null;
    }
}

/*
 * Reads and writes rows of team_file_meta, where each file or directory of a team may have several
 * rows, one per version. Every method fetches the database from AppDbProvider for
 * MatchURI.TEAM_FILE_META on each call, and the only state kept is the singleton. Writes go
 * through replaceValues, keyed on (_id, version). Methods that return a value close their cursor
 * or statement themselves, while methods that return a Cursor hand it over open, and the caller
 * must close it. The listing queries pick the visible rows per file id: its dirty rows if it has
 * any, otherwise its highest version.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

public class TeamFileMetaTableHelper {

    private static TeamFileMetaTableHelper sTeamFileMetaTableHelper;

    /**
     * Creates the single shared instance on first call. The second null check inside the class
     * lock stops two threads that both passed the first check from each building one.
     */
    public static TeamFileMetaTableHelper getTeamFileMetaTableHelper() {
        if (sTeamFileMetaTableHelper == null) {
            synchronized (TeamFileMetaTableHelper.class) {
                if (sTeamFileMetaTableHelper == null) {
                    sTeamFileMetaTableHelper = new TeamFileMetaTableHelper();
                }
            }
        }
        return sTeamFileMetaTableHelper;
    }

    /**
     * Issues an SQL REPLACE, so a row whose (_id, version) already exists is removed and
     * rewritten, while a new version of the same _id adds a row. Any exception, such as a NOT NULL
     * column given null, is logged and reported as false instead of thrown.
     */
    private boolean replaceValues(String table, ContentValues values) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        try {
            database.replaceOrThrow(table, null, values);
            return true;
        } catch (Exception e) {
            LogUtil.logWarn(getClass().getSimpleName(), "insert or update " + values + " into table" + table + " failed.", e);
            return false;
        }
    }

    /**
     * Copies every column of the schema from the TeamFileMeta. Because REPLACE rewrites the whole
     * row, a column left out here would fall back to its default rather than keep its stored
     * value.
     */
    public boolean insertOrUpdateTeamFileMeta(TeamFileMeta meta) {
        ContentValues values = new ContentValues();
        values.put("_id", meta.getFileId());
        values.put("group_id", meta.getGroupId());
        values.put("parent_id", meta.getParentId());
        values.put("file_name", meta.getName());
        values.put("is_directory", meta.isDir());
        values.put("create_time", meta.getCreateTime());
        values.put("modify_time", meta.getModifyTime());
        values.put("last_update_time", meta.getLastUpdateTime());
        values.put("version", meta.getVersion());
        values.put("size", meta.getSize());
        values.put("children_num", meta.getChildrenNum());
        values.put("directory_num", meta.getDirectoryNum());
        values.put("creator", meta.getCreator());
        values.put("modifier", meta.getModifier());
        values.put("last_updater", meta.getLastUpdater());
        values.put("domain", meta.getDomain());
        values.put("comments_num", meta.getCommentNum());
        values.put("is_deleted", meta.isDeleted());
        values.put("is_dirty", meta.isDirty());
        values.put("is_downloaded", meta.isDownloaded());
        values.put("transmit_id", meta.getTransmitId());
        return replaceValues("team_file_meta", values);
    }

    /**
     * Maps only the first row, so callers decide which row wins through their WHERE and ORDER BY.
     * An empty result gives null.
     */
    private TeamFileMeta getTeamFileMetaFromCursor(Cursor cursor) {
        return cursor != null && cursor.moveToFirst() ? TeamFileMeta.fromCursor(cursor) : null;
    }

    /**
     * Removes only the one row for this file id and version, leaving other versions of the same
     * file in place. True means a row was deleted.
     */
    public boolean deleteTeamFileMeta(TeamFileMeta teamFileMeta) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        String where = "_id" + " = ? and " + "version" + " = ?";
        String[] params = new String[]{String.valueOf(teamFileMeta.getFileId()), String.valueOf(teamFileMeta.getVersion())};
        int result = database.delete("team_file_meta", where, params);
        return result != 0;
    }

    /**
     * Finds the team's top-level directory as a directory row with parent_id 0. No order is given,
     * so if several versions match, which one comes first is left to SQLite.
     */
    public TeamFileMeta getRootTeamFileMetaByTeamId(String teamId) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "group_id = ? and parent_id = 0 and is_directory = 1",
                new String[]{String.valueOf(teamId)},
                null, null, null, null);
        try {
            return getTeamFileMetaFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Exact lookup on the full primary key, so at most one row can match.
     */
    public TeamFileMeta getTeamFileMetaById(long meta_id, int meta_version) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "_id = ? and version = ?",
                new String[]{String.valueOf(meta_id), String.valueOf(meta_version)},
                null, null, null, null);
        try {
            return getTeamFileMetaFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Sorting by version descending and taking the first row gives the newest stored version of
     * the file, dirty or deleted rows included.
     */
    public TeamFileMeta getTeamFileMetaById(long meta_id) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "_id = ?",
                new String[]{String.valueOf(meta_id)},
                null, null, "version desc", null);
        try {
            return getTeamFileMetaFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * True if any version of the file is stored, whether deleted or not.
     */
    public boolean hasTeamFileMeta(long meta_id) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "_id = ?",
                new String[]{String.valueOf(meta_id)},
                null, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches the name across all teams and directories, because neither group_id nor parent_id is
     * part of the filter.
     */
    public boolean hasTeamFileMeta(String file_name) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "file_name = ?",
                new String[]{file_name},
                null, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every stored version of the file, oldest first, on an open cursor that the caller
     * must close.
     */
    public Cursor getAllTeamFileMetasCursorById(long meta_id) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "_id = ?",
                new String[]{String.valueOf(meta_id)},
                null, null, "version asc", null);
        return cursor;
    }

    /**
     * Skips dirty rows and puts the highest version first, so the first row is the latest clean
     * version of the file.
     */
    public Cursor getAllDescVersionPublishedTeamFileMetasCursorById(long meta_id) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "_id = ? and " + "is_dirty" + " = 0",
                new String[]{String.valueOf(meta_id)},
                null, null, "version desc", null);
        return cursor;
    }

    /**
     * All rows of the team in every directory, including deleted and dirty rows and every version.
     */
    public Cursor getAllTeamFileMetasCursorByTeamId(String teamId) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "group_id = ?",
                new String[]{String.valueOf(teamId)},
                null, null, null, null);
        return cursor;
    }

    /**
     * Direct children of one directory, without the version or deleted filtering the listing
     * queries apply, so a file appears once per stored version.
     */
    public Cursor getSubTeamFileMetasCursorByDirId(String teamId, long parentFileId) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "group_id = ? and parent_id = ?",
                new String[]{String.valueOf(teamId), String.valueOf(parentFileId)},
                null, null, null, null);
        return cursor;
    }

    /**
     * Lists the undeleted rows of one directory, keeping per file id either its dirty rows or, if
     * none is dirty, only its highest version. Directories come first, then dirty rows, then rows
     * by filterColumn ascending. Only teamId is bound; parentFileId and filterColumn are written
     * into the SQL text, so filterColumn must be a plain column name of team_file_meta.
     */
    public Cursor getAllAscTeamFileMetasCursorByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        // If any row of an id has is_dirty 1, the NOT IN clause drops all of that id's rows from
        // b, so max(version) becomes NULL and the equality fails, leaving only the dirty rows.
        // Example: clean versions 1 and 2 keep 2; clean 1 with dirty 2 keeps 2; dirty 1 with clean
        // 2 keeps 1. The max ignores is_deleted, so if version 2 is deleted and version 1 is
        // clean, the id shows no row at all.
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s desc, %s desc, %s  asc",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                "is_directory",
                "is_dirty",
                filterColumn), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Same selection and order as the three-argument form, cut to the first limit rows.
     */
    public Cursor getAllAscTeamFileMetasCursorByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn, int limit) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s desc, %s desc, %s  asc limit %d",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                "is_directory",
                "is_dirty",
                filterColumn,
                limit), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Same selection as the ascending form. Only the last sort key, filterColumn, runs descending,
     * so directories and dirty rows still come first.
     */
    public Cursor getAllDescTeamFileMetasCursorByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s desc, %s desc, %s  desc",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                "is_directory",
                "is_dirty",
                filterColumn), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Descending form with a row cap added as limit.
     */
    public Cursor getAllDescTeamFileMetasCursorByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn, int limit) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s desc, %s desc, %s  desc limit %d",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                "is_directory",
                "is_dirty",
                filterColumn,
                limit), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Directory-only form of the listing query. It adds is_directory = 1, keeps the same
     * dirty-or-highest-version rule, and sorts only by filterColumn, which again goes into the SQL
     * text.
     */
    public Cursor getAllAscTeamDirMetasByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '1' and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s  asc",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_directory", "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                filterColumn), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Caps the directory listing at limit rows after sorting ascending by filterColumn.
     */
    public Cursor getAllAscTeamDirMetasByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn, int limit) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '1' and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s  asc limit %d",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_directory", "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                filterColumn,
                limit), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Directory listing sorted by filterColumn descending and capped at limit rows.
     */
    public Cursor getAllDescTeamDirMetasByTeamIdAndDirId(String teamId, long parentFileId, String filterColumn, int limit) {
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.rawQuery(String.format("select a.* from %s a where %s = ? and %s = %s and %s = '1' and %s = '0' and (%s = (select max(%s) from %s b where b.%s = a.%s and b.%s not in (select c.%s from %s c where c.%s = '1')) or a.%s = '1') order by %s  desc limit %d",
                "team_file_meta",
                "group_id",
                "parent_id", parentFileId,
                "is_directory", "is_deleted",
                "version", "version", "team_file_meta", "_id", "_id", "_id", "_id", "team_file_meta", "is_dirty", "is_dirty",
                filterColumn,
                limit), new String[]{String.valueOf(teamId)});
        return cursor;
    }

    /**
     * Counts undeleted rows of the team, so a file stored in three versions adds three. The long
     * from count(*) is narrowed to int. String.valueOf turns a null teamId into the text "null",
     * which is then bound as the group id.
     */
    public int getTeamFilesCount(String teamId) {
        long count;
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        SQLiteStatement statement = database.compileStatement("select count(*) from team_file_meta " + "where group_id = ?" + " and " + "is_deleted" + " = 0");
        try {
            statement.bindString(1, String.valueOf(teamId));
            count = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
        return (int) count;
    }

    /**
     * Same count, limited to rows that are not directories.
     */
    public int getTeamFilesExcludeDirCount(String teamId) {
        long count;
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        SQLiteStatement statement = database.compileStatement("select count(*) from team_file_meta " + "where group_id = ?" + " and " + "is_deleted" + " = 0 " + "and is_directory" + " = 0");
        try {
            statement.bindString(1, String.valueOf(teamId));
            count = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
        return (int) count;
    }

    /**
     * Newest last_update_time among the team's rows, deleted and dirty rows included. The limit
     * "0, 1" means offset 0 and one row. Returns -1 when the team has no rows.
     */
    public long getLastUpdateTimeOfTeamFiles(String teamId) {
        long lastUpdateTime = -1;
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        Cursor cursor = database.query("team_file_meta",
                null,
                "group_id = ?",
                new String[]{teamId},
                null, null, "last_update_time desc", "0, 1");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_update_time"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastUpdateTime;
    }

    /**
     * Counts undeleted rows directly under dirId, every version included. dirId is written into
     * the SQL as a number, while teamId is bound.
     */
    public int getTeamFilesCountInDir(String teamId, long dirId) {
        long count;
        SQLiteDatabase database = new AppDbProvider().initDb(MatchURI.TEAM_FILE_META);
        SQLiteStatement statement = database.compileStatement("select count(*) from team_file_meta "
                + "where group_id = ?"
                + " and "
                + "parent_id" + " = "
                + String.valueOf(dirId)
                + " and "
                + "is_deleted" + " = 0");
        try {
            statement.bindString(1, String.valueOf(teamId));
            count = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
        return (int) count;
    }
}

/*
 * Static read and write operations on the favorites table, each going through a new AppDbProvider
 * against MatchURI.FAVOR. A single-row write calls the provider directly, while multi-row writes
 * are collected as DBOperation objects and sent through one applyBatch call. Each query that
 * returns FavorModel rows uses FavorTable.selections, converts rows with getModel and closes the
 * cursor through closeCursor in a finally block. A null cursor gives a null result, and an error
 * partway through the loop returns the rows read so far. fuzzySearch first calls getAllIds to find
 * matching sender and group pairs, then folds them into its own query.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.OperationApplicationException;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;

import java.util.ArrayList;
import java.util.List;

public class FavorTableHelper {
    private static final String TAG = "FavorTableHelper";
    /**
     * Matches one row by its message uuid, the table's primary key.
     */
    private static final String SELECTION = FavorTable.Columns.MSG_UUID + " = ?";
    /**
     * Format template whose %s receives a comma-joined list of ? placeholders, one per uuid.
     */
    private static final String SELECT_BY_MSG_IDS = FavorTable.Columns.MSG_UUID + " IN (%s)";
    /**
     * Joins to "1,2,4,7,5,3,6,8" for the type IN and NOT IN filters; the search list below leaves
     * out 8.
     */
    private static final String SUPPORTED_TYPES = TextUtils.join(",", new Integer[]{1, 2, 4, 7, 5, 3, 6, 8});
    private static final String SUPPORTED_TYPES_SEARCH = TextUtils.join(",", new Integer[]{1, 2, 4, 7, 5, 3, 6});
    /**
     * Joins to "1,11"; fuzzySearch keeps only rows whose state is one of these.
     */
    private static final String VISIBLE_STATUS = TextUtils.join(",", new Integer[]{1, 11});

    /**
     * Format template whose %s receives the favor ids themselves, joined with commas rather than
     * bound as placeholders. For example, ids {5, 9} give "id IN (5,9)".
     */
    private static final String SELECT_BY_FAVOR_ID = FavorTable.Columns.ID + " IN (%s)";

    /**
     * Null or empty input returns false without touching the database. A single model goes through
     * insertOrReplace and counts as success when the returned row id is positive. Several models
     * are batched, and then success only means that applyBatch did not throw
     * OperationApplicationException.
     */
    public static final boolean addFavor(List<FavorModel> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        AppDbProvider provider = new AppDbProvider();
        boolean result;
        long n = models.size();
        if (n == 1) {
            long id = provider.insertOrReplace(MatchURI.FAVOR, FavorTable.getAllCv(models.get(0)));
            result = id > 0;
        } else {
            ArrayList<DBOperation> operations = new ArrayList<>((int) n);
            DBOperation operation;
            for (int i = 0; i < n; i++) {
                operation = provider.applyInsertOrReplace(FavorTable.getAllCv(models.get(i)));
                operations.add(operation);
            }
            try {
                provider.applyBatch(operations, MatchURI.FAVOR);
                result = true;
            } catch (OperationApplicationException e) {
                result = false;
                LogUtil.logTrace(TAG, "applyInsertOrReplace() error " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Deletes by favor id, not by message uuid. Returns true when at least one row was removed.
     * Zero matches are logged and reported as false, the same result as null or empty input.
     */
    public static final boolean deleteFavor(Long[] ids) {
        if (ids == null || ids.length == 0) {
            return false;
        }
        AppDbProvider provider = new AppDbProvider();
        String selection = String.format(SELECT_BY_FAVOR_ID, TextUtils.join(",", ids));
        int deleted = provider.delete(MatchURI.FAVOR, selection, null);
        if (deleted <= 0) {
            LogUtil.logTrace(TAG, "deleteFavor() called delete error");
        }
        return deleted > 0;
    }

    /**
     * 根据msgid删除收藏
     */
    public static final boolean deleteFavor(String[] ids) {
        // Each uuid is bound as a ? argument rather than spliced into the SQL. For example, two
        // ids give "msgUuid IN (?,?)" with the ids as arguments. The result follows the same rule
        // as the Long[] overload.
        if (ids == null || ids.length == 0) {
            return false;
        }
        AppDbProvider provider = new AppDbProvider();
        String[] msgUUIDs = new String[ids.length];
        String[] placeholders = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            msgUUIDs[i] = String.valueOf(ids[i]);
            placeholders[i] = "?";
        }
        String selection = String.format(SELECT_BY_MSG_IDS, TextUtils.join(",", placeholders));
        int deleted = provider.delete(MatchURI.FAVOR, selection, msgUUIDs);
        if (deleted <= 0) {
            LogUtil.logTrace(TAG, "deleteFavor() called delete error");
        }
        return deleted > 0;
    }

    /**
     * Writes only createTime and state, matching each row by msgUuid; all other columns stay as
     * they are. A single model succeeds only if its update reports a matched row. The batched path
     * returns true whenever applyBatch does not throw.
     */
    public static final boolean updateFavor(List<FavorModel> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        AppDbProvider provider = new AppDbProvider();
        boolean result;
        long n = models.size();
        if (n == 1) {
            long updated = provider.update(MatchURI.FAVOR, FavorTable.getCreateTimeAndStateCv(models.get(0).getCreateTime(), models.get(0).getState()), SELECTION, new String[]{models.get(0).getMsgUUID()});
            result = updated > 0;
        } else {
            ArrayList<DBOperation> operations = new ArrayList<>((int) n);
            DBOperation operation;
            for (int i = 0; i < n; i++) {
                operation = provider.applyUpdate(FavorTable.getCreateTimeAndStateCv(models.get(i).getCreateTime(), models.get(i).getState()), SELECTION, new String[]{models.get(i).getMsgUUID()});
                operations.add(operation);
            }
            try {
                provider.applyBatch(operations, MatchURI.FAVOR);
                result = true;
            } catch (OperationApplicationException e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Pages favors newest first, up to limit rows. With lastTime > 0 it returns rows strictly
     * older than lastTime. With lastTime 0 or less it uses createTime > lastTime; for example,
     * lastTime 0 builds "createTime > 0 AND state != 12 and state != 2 and type in
     * (1,2,4,7,5,3,6,8)".
     */
    public static final List<FavorModel> query(long lastTime, int limit) {
        AppDbProvider provider = new AppDbProvider();
        String selection = String.format(lastTime > 0 ? "createTime < %d AND " : "createTime > %d AND ", lastTime);
        selection += String.format("state != %d and state != %d and type in (%s)", 12, 2, SUPPORTED_TYPES);
        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, selection, null, FavorTable.Columns.CREATE_TIME + " DESC", String.valueOf(limit));
        List<FavorModel> result = null;
        if (cursor != null) {
            result = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    result.add(getModel(cursor));
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "query  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }

        return result;
    }

    /**
     * Every row, with no filter on state or type, ordered by createTime, oldest first when
     * ascending is true.
     */
    public static final List<FavorModel> queryAll(boolean ascending) {
        AppDbProvider provider = new AppDbProvider();

        String sortOrder = FavorTable.Columns.CREATE_TIME;

        if (ascending) {
            sortOrder += " ASC";
        } else {
            sortOrder += " DESC";
        }
        // There is no selection and no limit, so the whole table is loaded into the list,
        // including the state 2 and state 12 rows that query(long, int) leaves out.
        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, null, null, sortOrder);
        List<FavorModel> result = null;
        if (cursor != null) {
            result = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    result.add(getModel(cursor));
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }

        return result;
    }

    /**
     * A null array returns null. The ids are spliced as numbers into "id IN (...)". No sort order
     * is passed, so rows do not follow the array's order, and an id with no row is simply absent
     * from the result.
     */
    public static final List<FavorModel> query(Long[] ids) {
        if (ids == null) {
            return null;
        }
        AppDbProvider provider = new AppDbProvider();
        String selection = String.format(SELECT_BY_FAVOR_ID, TextUtils.join(",", ids));
        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, selection, null, null);
        List<FavorModel> result = null;
        if (cursor != null) {
            result = new ArrayList<>(ids.length);
            try {
                while (cursor.moveToNext()) {
                    result.add(getModel(cursor));
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * A null or empty uuid returns null without a query. msgUuid is the primary key, so the loop
     * sees at most one row, and the result stays null when nothing matches.
     */
    public static final FavorModel query(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, SELECTION, new String[]{uuid}, null);
        FavorModel result = null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result = getModel(cursor);
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Sends inserts for addModels and a single delete for removeModels through one applyBatch
     * call. Removal goes by favor id: ids 3 and 8 give one operation with "id IN (3,8)". When both
     * lists are null or empty the batch is empty. The method returns false only when applyBatch
     * throws OperationApplicationException.
     */
    public static final boolean updateFavor(List<FavorModel> addModels, List<FavorModel> removeModels) {
        AppDbProvider provider = new AppDbProvider();
        ArrayList<DBOperation> operations = new ArrayList<>();
        DBOperation operation;
        if (addModels != null && addModels.size() > 0) {
            for (FavorModel model : addModels) {
                operation = provider.applyInsertOrReplace(FavorTable.getAllCv(model));
                operations.add(operation);
            }
        }
        if (removeModels != null && removeModels.size() > 0) {
            int length = removeModels.size();
            Long[] ids = new Long[length];
            for (int i = 0; i < length; i++) {
                ids[i] = removeModels.get(i).getId();
            }
            String where = String.format(SELECT_BY_FAVOR_ID, TextUtils.join(",", ids));
            operations.add(provider.applyDelete(where, null));
        }

        boolean result = false;
        try {
            provider.applyBatch(operations, MatchURI.FAVOR);
            result = true;
        } catch (OperationApplicationException e) {
            LogUtil.logTrace(TAG, "updateFavor() called " + e.getMessage());
        }
        return result;
    }

    /**
     * Builds a model from the cursor's current row, looking each column up by name. The cursor's
     * projection must therefore contain every column read here, and FavorTable.selections does.
     * searchKey is read back as stored, not recomputed.
     */
    @NonNull
    private static FavorModel getModel(Cursor cursor) {
        FavorModel model = new FavorModel();
        model.setId(cursor.getLong(cursor.getColumnIndex(FavorTable.Columns.ID)));
        model.setCreateTime(cursor.getLong(cursor.getColumnIndex(FavorTable.Columns.CREATE_TIME)));
        model.setContent(cursor.getString(cursor.getColumnIndex(FavorTable.Columns.CONTENT)));
        model.setFromGid(cursor.getString(cursor.getColumnIndex(FavorTable.Columns.FROM_GID)));
        model.setFromUid(cursor.getString(cursor.getColumnIndex(FavorTable.Columns.FROM_UID)));
        model.setMsgUUID(cursor.getString(cursor.getColumnIndex(FavorTable.Columns.MSG_UUID)));
        model.setMsgTime(cursor.getLong(cursor.getColumnIndex(FavorTable.Columns.MSG_TIME)));
        model.setFileExpire(cursor.getInt(cursor.getColumnIndex(FavorTable.Columns.FILE_EXPIRE)));
        model.setFileCreateTime(cursor.getLong(cursor.getColumnIndex(FavorTable.Columns.FILE_CREATE_TIME)));
        model.setSource(cursor.getInt(cursor.getColumnIndex(FavorTable.Columns.SOURCE)));
        model.setType(cursor.getInt(cursor.getColumnIndex(FavorTable.Columns.TYPE)));
        model.setState(cursor.getInt(cursor.getColumnIndex(FavorTable.Columns.STATE)));
        model.setUserId(cursor.getLong(cursor.getColumnIndex(FavorTable.Columns.USER_ID)));
        model.setSearchKey(cursor.getString(cursor.getColumnIndex(FavorTable.Columns.SEARCH_KEY)));
        return model;
    }

    /**
     * Does nothing on a null cursor and catches any exception from close. This way the finally
     * blocks that call it cannot turn a finished query into a thrown error.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
        }
    }

    /**
     * 获取收藏人和群的id
     */
    public static List<Pair<String, String>> getAllIds() {
        AppDbProvider provider = new AppDbProvider();
        // Groups rows by the fromUid and fromGid pair, orders them by createTime descending and
        // keeps at most 50 groups. fuzzySearch tests names only for these pairs, so a sender
        // outside those 50 groups can match only through searchKey.
        Cursor cursor = provider.query(MatchURI.FAVOR, new String[]{FavorTable.Columns.FROM_UID, FavorTable.Columns.FROM_GID},
                null, null, FavorTable.Columns.FROM_UID + ", " + FavorTable.Columns.FROM_GID, null, FavorTable.Columns.CREATE_TIME + " DESC", "50");
        List<Pair<String, String>> result = null;
        if (cursor != null) {
            result = new ArrayList<>();
            Pair<String, String> pair;
            String fuid;
            String fgid;
            try {
                while (cursor.moveToNext()) {
                    fuid = cursor.getString(cursor.getColumnIndex(FavorTable.Columns.FROM_UID));
                    // For rows written through FavorTable.getAllCv without a group, fromGid comes
                    // back as an empty string, not null.
                    fgid = cursor.getString(cursor.getColumnIndex(FavorTable.Columns.FROM_GID));
                    pair = new Pair<>(fuid, fgid);
                    result.add(pair);
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * 根据userid or gid 获取团队昵称模糊搜索needs
     */
    public static ArrayList<FavorModel> fuzzySearch(String keyword) {
        //转义
        keyword = CommonTableHelper.escapeSearch(keyword);
        AppDbProvider provider = new AppDbProvider();
        // Base filter on the search types, which exclude 8, and the visible states, giving "type
        // in (1,2,4,7,5,3,6) and state in (1,11)".
        String selection = String.format("type in (%s)", SUPPORTED_TYPES_SEARCH) + " and " + String.format("state in (%s)", VISIBLE_STATUS);
        String teamNickSelection = " and (";
        // Opens the parenthesised OR group with the searchKey LIKE test. The keyword is wrapped in
        // % on both sides, so it can match anywhere in searchKey. The group is closed only after
        // any name matches are appended.
        teamNickSelection += CommonTableHelper.assembleSearchWithEscape(String.format("searchKey like '%s'", "%" + keyword + "%"));

        List<Pair<String, String>> uids = getAllIds();

        List<Pair<String, String>> filterUids = new ArrayList<>();
        // Name matching runs in Java over the pairs from getAllIds. A pair with a group id is
        // tested against the team nickname in that group; any other pair is tested against the
        // user name.
        if (uids != null && !uids.isEmpty()) {
            for (Pair<String, String> uid : uids) {
                if (!TextUtils.isEmpty(uid.second)) {
                    if (FavorHelper.hintTeamNickName(uid.second, uid.first, keyword)) {
                        filterUids.add(uid);
                    }
                } else {
                    if (FavorHelper.hintUserName(uid.first, keyword)) {
                        filterUids.add(uid);
                    }
                }
            }
        }

        //不为空拼接sql
        List<String> selectionArgs = new ArrayList<>();
        // Each matched pair adds " OR fromUid = ?", plus " AND fromGid = ?" when it has a group.
        // AND binds tighter than OR, so each pair forms its own term, and a pair without a group
        // matches every row from that user. For pairs (u1, g1) and (u2, ""), the group reads
        // "(searchKey test OR fromUid = ? AND fromGid = ? OR fromUid = ?)" with arguments u1, g1,
        // u2.
        if (!filterUids.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < filterUids.size(); i++) {
                builder.append(" OR fromUid = ?");
                selectionArgs.add(filterUids.get(i).first == null ? "" : filterUids.get(i).first);
                String gid = filterUids.get(i).second == null ? "" : filterUids.get(i).second;
                if (!TextUtils.isEmpty(gid)) {
                    builder.append(" AND fromGid = ?");
                    selectionArgs.add(gid);
                }
            }
            teamNickSelection += builder.toString();
        }

        selection += teamNickSelection + ")";
        // Arguments are passed as null when no pair matched, because no ? was appended. Results
        // are capped at 50, newest first.
        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, selection,
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
                FavorTable.Columns.CREATE_TIME + " DESC", "50");
        ArrayList<FavorModel> result = null;
        if (cursor != null) {
            result = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    result.add(getModel(cursor));
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Returns all rows in state 11 in the requested createTime order, with no limit. State 11 rows
     * also appear in query(long, int) and fuzzySearch.
     */
    public static List<FavorModel> queryUnSyncAddFavors(boolean ascending) {
        AppDbProvider provider = new AppDbProvider();

        String sortOrder = FavorTable.Columns.CREATE_TIME;

        if (ascending) {
            sortOrder += " ASC";
        } else {
            sortOrder += " DESC";
        }

        String selection = FavorTable.Columns.STATE + " = 11";

        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, selection, null, sortOrder);
        List<FavorModel> result = null;
        if (cursor != null) {
            result = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    result.add(getModel(cursor));
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }

        return result;
    }

    /**
     * Returns all rows in state 12, the state that query(long, int) excludes, in the requested
     * createTime order and with no limit.
     */
    public static List<FavorModel> queryUnSyncDeleteFavors(boolean ascending) {
        AppDbProvider provider = new AppDbProvider();

        String sortOrder = FavorTable.Columns.CREATE_TIME;

        if (ascending) {
            sortOrder += " ASC";
        } else {
            sortOrder += " DESC";
        }

        String selection = FavorTable.Columns.STATE + " = 12";

        Cursor cursor = provider.query(MatchURI.FAVOR, FavorTable.selections, selection, null, sortOrder);
        List<FavorModel> result = null;
        if (cursor != null) {
            result = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    result.add(getModel(cursor));
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }

        return result;
    }

    /**
     * Removes every row whose type is not in SUPPORTED_TYPES. FavorTable.onUpgrade calls this for
     * old versions 0 to 7.
     */
    public static final void deleteDirtyData() {
        AppDbProvider provider = new AppDbProvider();
        // Builds "type not in (1,2,4,7,5,3,6,8)". The delete count is not checked, so the caller
        // learns nothing about how many rows were removed.
        String selection = String.format("type not in (%s)", SUPPORTED_TYPES);
        provider.delete(MatchURI.FAVOR, selection, null);
    }
}

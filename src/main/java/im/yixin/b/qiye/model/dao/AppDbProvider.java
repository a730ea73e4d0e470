/*
 * Sends each read and write to the SQLTable of a MatchURI entry, run against that entry's
 * database, which initDb opens when needed. Each single call catches every exception and returns a
 * default: 0 for delete and update, -1 for the inserts and null for queries, so a failure looks
 * the same as an empty result. The apply* factories keep their arguments in DBOperation objects.
 * applyBatch runs those objects in order, inside one transaction on the URI's database, and rolls
 * back when a result reads "-1".
 */
package im.yixin.b.qiye.model.dao;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.db.TDatabase;
import im.yixin.b.qiye.model.dao.table.SQLTable;

import java.util.ArrayList;

public class AppDbProvider {

    /**
     * When sortOrder equals this value, each query method passes where and columns to
     * table.rawQuery and ignores whereArgs, groupBy, having, limit and the sort.
     */
    public static final String EXECSQL = "sql";


    /**
     * Returns 0 when the entry has no table and also when anything throws, so 0 does not tell "no
     * rows matched" apart from an error.
     */
    public int delete(MatchURI uri, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {
                count = table.delete(db, where, whereArgs);
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Returns -1 when the entry has no table or when the insert throws.
     */
    public long insert(MatchURI uri, ContentValues values) {
        long ret = -1;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {
                ret = table.insert(db, values);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public long insertOrReplace(MatchURI uri, ContentValues values) {
        long ret = -1;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {
                ret = table.insertOrReplace(db, values);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public Cursor query(MatchURI uri, String[] columns, String where, String[] whereArgs, String sortOrder) {
        Cursor c = null;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {

                // The raw path is taken only for the exact string "sql"; any other sortOrder, null
                // included, goes to the normal query.
                if (!TextUtils.isEmpty(sortOrder) && EXECSQL.equals(sortOrder)) {
                    c = table.rawQuery(db, where, columns);
                } else {
                    c = table.query(db, columns, where, whereArgs, sortOrder);
                }
            }
        } catch (Exception e) {
        }
        return c;
    }

    public Cursor query(MatchURI uri, String[] columns, String where, String[] whereArgs, String sortOrder, String limit) {
        Cursor c = null;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {

                if (!TextUtils.isEmpty(sortOrder) && EXECSQL.equals(sortOrder)) {
                    c = table.rawQuery(db, where, columns);
                } else {
                    // limit is applied only here; the raw path above does not use it.
                    c = table.query(db, columns, where, whereArgs, sortOrder, limit);
                }
            }
        } catch (Exception e) {
        }
        return c;
    }

    public Cursor query(MatchURI uri, String[] columns, String where, String[] whereArgs, String groupBy, String having, String sortOrder,
            String limit) {
        Cursor c = null;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {
                if (!TextUtils.isEmpty(sortOrder) && EXECSQL.equals(sortOrder)) {
                    c = table.rawQuery(db, where, columns);
                } else {
                    // groupBy and having reach only this call, not the raw path.
                    c = table.query(db, columns, where, whereArgs, groupBy, having, sortOrder, limit);
                }
            }
        } catch (Exception e) {
        }
        return c;
    }

    public int update(MatchURI uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = initDb(uri);
            SQLTable table = uri.table;
            if (table != null) {
                count = table.update(db, values, selection, selectionArgs);
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Reopens the database when there is no handle or the handle is closed, passing the entry's
     * isAccountDir flag as initApp and initForAccount do. Every provider call goes through this,
     * so the caller never opens databases itself.
     */
    public SQLiteDatabase initDb(MatchURI uri) {
        TDatabase tDatabase = uri.db.tDb;
        if (tDatabase.db == null || !tDatabase.db.isOpen()) {
            tDatabase.openOrCreate(uri.db.isAccountDir);
        }
        return tDatabase.db;
    }

    /**
     * Every operation uses this same provider and URI, so all of them run inside the one
     * transaction opened here. When an operation throws, the exception passes through and the
     * finally block ends the transaction without marking it successful, which rolls it back.
     */
    public DBResulte[] applyBatch(ArrayList<DBOperation> operation, MatchURI uri) throws OperationApplicationException {
        SQLiteDatabase db = initDb(uri);
        db.beginTransaction();
        try {
            int size = operation.size();
            DBResulte[] results = new DBResulte[size];
            boolean failed = false;
            for (int i = 0; i < size; i++) {
                results[i] = operation.get(i).apply(this, uri);

                // A Cursor value is never a failure. Delete and update report an error as -1 in a
                // batch, so they stop it.
                if (results[i] != null && results[i].getValue() != null
                        && !(results[i].getValue() instanceof Cursor)) {
                    // Inserts fail this way too: a Long of -1 prints as "-1". For example, with
                    // three operations where the second is a delete that threw, the loop stops at
                    // index 1 and results[2] stays null. The transaction is then not marked
                    // successful, so the first operation is rolled back as well.
                    if ("-1".equals(results[i].getValue().toString())) {
                        failed = true;
                        LogUtil.logTrace("db", "db applyBatch failed");
                        break;
                    }
                }
            }

            if (!failed) {
                db.setTransactionSuccessful();
            }
            // Returned on success and on failure alike; the caller finds the failure from a "-1"
            // value and the null entries after it.
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 批量操作封装
     */
    public DBOperation applyInsert(final ContentValues values) {
        // values is read only when apply runs, so changing the ContentValues before applyBatch
        // changes what gets inserted.
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI uri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.insert(uri, values));
                return result;
            }
        };
    }

    public DBOperation applyInsertOrReplace(final ContentValues values) {
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI uri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.insertOrReplace(uri, values));
                return result;
            }
        };
    }

    public DBOperation applyQuery(final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {

        // The Cursor is placed in the result and skipped by the failure check in applyBatch;
        // nothing here closes it.
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI uri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.query(uri, projection, selection, selectionArgs, sortOrder));
                return result;
            }
        };
    }

    public DBOperation applyDelete(final String selection, final String[] selectionArgs) {

        // Calls the table directly instead of provider.delete, so an exception becomes -1, which
        // stops a batch, rather than the 0 that delete returns. An entry with no table gives 0.
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI uri) {
                DBResulte result = new DBResulte();
                try {
                    result.setValue(uri.table != null
                            ? uri.table.delete(provider.initDb(uri), selection, selectionArgs) : 0);
                } catch (Exception e) {
                    result.setValue(-1);
                }
                return result;
            }
        };
    }

    public DBOperation applyUpdate(final ContentValues values, final String selection,
            final String[] selectionArgs) {

        // Like applyDelete, this turns exceptions into -1 so the batch stops, while
        // provider.update would return 0.
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI uri) {
                DBResulte result = new DBResulte();
                try {
                    result.setValue(uri.table != null
                            ? uri.table.update(provider.initDb(uri), values, selection, selectionArgs) : 0);
                } catch (Exception e) {
                    result.setValue(-1);
                }
                return result;
            }

        };
    }
}

/*
 * Base for table definitions: each subclass supplies its table name, its CREATE statement and its
 * upgrade steps. The shared methods run queries and writes against that name on a WCDB
 * SQLiteDatabase passed in by the caller. No connection is held; every call receives the database
 * as an argument.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

public abstract class SQLTable {

    public Cursor query(SQLiteDatabase db, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A new SQLiteQueryBuilder bound to getName() is made on each call; there is no grouping,
        // having clause or limit.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getName());
        return queryBuilder.query(db, columns, selection,
                selectionArgs, null, null, sortOrder);
    }

    public Cursor query(SQLiteDatabase db, String[] columns,
                        String selection, String[] selectionArgs, String sortOrder,
                        String limit) {
        // Same as the overload above plus a limit string, for example "1" for a single row.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getName());
        return queryBuilder.query(db, columns, selection,
                selectionArgs, null, null, sortOrder, limit);
    }

    public Cursor query(SQLiteDatabase db, String[] columns,
                        String selection, String[] selectionArgs,
                        String groupBy, String having,
                        String sortOrder, String limit) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getName());
        return queryBuilder.query(db, columns, selection,
                selectionArgs, groupBy, having, sortOrder, limit);
    }

    public long insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(getName(), null, values);
    }

    public long insertOrReplace(SQLiteDatabase db, ContentValues values) {
        // CONFLICT_REPLACE makes a row that collides on a unique or primary key replace the
        // existing row instead of failing.
        return db.insertWithOnConflict(getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection,
                      String[] selectionArgs) {
        return db.update(getName(), values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(getName(), selection, selectionArgs);
    }

    public Cursor rawQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        // Runs the SQL exactly as given; getName() is not used, so the statement must name its own
        // table.
        return db.rawQuery(query, selectionArgs);
    }

    public abstract String getName();

    public abstract String createTable();

    /**
     * Receives the stored and target schema versions; the subclasses here switch on oldVersion to
     * decide whether to create their table.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public static class BaseColumns {
        public static final String _ID = "_id";
    }

}

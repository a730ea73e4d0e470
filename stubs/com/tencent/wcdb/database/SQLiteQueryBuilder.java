// Stand-in for WCDB's query builder (com.tencent.wcdb), handing on to
// android.database.sqlite.SQLiteQueryBuilder; see SQLiteDatabase for why.
package com.tencent.wcdb.database;

import android.database.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        return builder.query(db.db, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        return builder.query(db.db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}

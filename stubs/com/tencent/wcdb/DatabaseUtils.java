// Stand-in for WCDB's database helpers (com.tencent.wcdb); like database/SQLiteDatabase it works
// on plain SQLite through android.database (the served wcdb-android can't load on the JVM).
package com.tencent.wcdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDoneException;

import com.tencent.wcdb.database.SQLiteDatabase;

public final class DatabaseUtils {
    private DatabaseUtils() {
    }

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /** The first column of the query's first row; SQLiteDoneException when it has no row. */
    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLiteDoneException();
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /** The first column of the query's first row as a number; SQLiteDoneException when it has no row. */
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLiteDoneException();
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}

// Stand-in for WCDB's compiled statement (com.tencent.wcdb), handing on to
// android.database.sqlite.SQLiteStatement; see SQLiteDatabase for why.
package com.tencent.wcdb.database;

public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}

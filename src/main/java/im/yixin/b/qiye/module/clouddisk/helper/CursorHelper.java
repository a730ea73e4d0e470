/*
 * Wraps an Android Cursor so that columns are read by name. Each getter looks up the index with
 * getColumnIndexOrThrow, which throws IllegalArgumentException for an unknown column, and then
 * reads the row the cursor is on.
 */
package im.yixin.b.qiye.module.clouddisk.helper;

import android.database.Cursor;

public class CursorHelper {

	private Cursor mCursor = null;

	public CursorHelper(Cursor cursor) {
		super();
		this.mCursor = cursor;
	}

	public String getString(String columnName) {
		return mCursor.getString(mCursor.getColumnIndexOrThrow(columnName));
	}

	public int getInt(String columnName) {
		return mCursor.getInt(mCursor.getColumnIndexOrThrow(columnName));
	}

	public long getLong(String columnName) {
		return mCursor.getLong(mCursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * The value is stored as an integer, and any non-zero value reads as true.
	 */
	public boolean getBoolean(String columnName) {
		return mCursor.getInt(mCursor.getColumnIndexOrThrow(columnName)) != 0;
	}

	public float getFloat(String columnName) {
		return mCursor.getFloat(mCursor.getColumnIndexOrThrow(columnName));
	}

	public boolean moveToNext() {
		return mCursor.moveToNext();
	}
}

/*
 * Declares the notices table and maps a Notice into ContentValues for writing one row. Two
 * projections are offered: creaters covers the id and the two creator columns, and selections
 * covers all six columns.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.work.importantnotice.Notice;

public class NoticeTable extends SQLTable {

	public static final String TABLE_NAME = "notices";

	public static String[] creaters = {
		Columns.ID,
		Columns.CREATE_NAME,
		Columns.CREATOR
	};

	public static String[] selections = {
		Columns.ID,
		Columns.URL,
		Columns.CREATE_TIME,
		Columns.CREATE_NAME,
		Columns.CREATOR,
		Columns.STATE
	};

	public NoticeTable() {
	}

	@Override
	public String getName() {

		return TABLE_NAME;
	}

	public static final class Columns extends BaseColumns {

		public static final String ID = "id";
		public static final String URL = "url";
		public static final String CREATE_TIME = "createtime";
		public static final String CREATE_NAME = "createname";
		public static final String CREATOR = "creator";
		public static final String STATE = "state";

	}

	@Override
	public String createTable() {
		LogUtil.logBaseInfo("noticetable::createtable....." + getName());
		StringBuffer sb = new StringBuffer();
		// Builds "CREATE TABLE  IF NOT EXISTS notices(id INTEGER PRIMARY KEY, ...)". Being INTEGER
		// PRIMARY KEY, id is an alias of SQLite's rowid. createtime is declared VARCHAR, so its
		// values are kept with text affinity.
		sb.append("CREATE TABLE ");
		sb.append(" IF NOT EXISTS ");
		sb.append(getName());
		sb.append("(");
		sb.append(Columns.ID);
		sb.append(" INTEGER PRIMARY KEY,");
		sb.append(Columns.URL);
		sb.append(" VARCHAR,");
		sb.append(Columns.CREATE_TIME);
		sb.append(" VARCHAR,");
		sb.append(Columns.CREATE_NAME);
		sb.append(" VARCHAR,");
		sb.append(Columns.CREATOR);
		sb.append(" VARCHAR,");
		sb.append(Columns.STATE);
		sb.append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.logBaseInfo("noticetable::onupgrade ==" + oldVersion);
		// Only old versions 0 and 1 run the create. There is no default branch, so any other
		// version changes nothing.
		switch (oldVersion) {
			case 0:
			case 1:
				db.execSQL(createTable());
				break;
		}
	}

	/**
	 * Copies all six Notice fields into their columns, so the result suits a full-row write keyed
	 * by id.
	 */
	public static ContentValues getContentValuesByNotice(Notice info) {
		ContentValues cv = new ContentValues();
		cv.put(Columns.ID, info.getId());
		cv.put(Columns.URL, info.getUrl());
		cv.put(Columns.CREATE_TIME, info.getCreateTime());
		cv.put(Columns.CREATE_NAME, info.getCreateName());
		cv.put(Columns.CREATOR, info.getCreator());
		cv.put(Columns.STATE, info.getState());
		return cv;
	}
}

/*
 * Describes the department table for the SQLTable base: its column names, the CREATE TABLE
 * statement, the upgrade step and the mapping from a Department to ContentValues. createTable
 * builds the schema from Columns, onUpgrade reuses that statement, and getContentValues fills the
 * same nine columns for writes.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.contact.model.Department;

public class DepartmentTable extends SQLTable {

    public static final String TABLE_NAME = "department";

    /**
     * Projection used when reading departments; it lists the same nine columns the table creates.
     */
    public static String[] selections = {"departmentId", "parentId", "name", "depth", "sort", "state", "timetag",
            "userNum", "visible"};

    public static final class Columns extends BaseColumns {
        public static final String DEPARTMENTID="departmentId";
        public static final String PARENTID="parentId";
        public static final String NAME="name";
        public static final String DEPTH="depth";
        public static final String SORT="sort";
        public static final String STATE="state";
        public static final String TIMETAG="timetag";
        public static final String USERNUM="userNum";
        public static final String VISIBLE = "visible";

    }

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer();
        // IF NOT EXISTS makes the statement a no-op on an existing table, so creation and upgrade
        // can both run it. departmentId is the primary key, so a second row with the same id
        // conflicts. timetag is declared LONG, which SQLite's affinity rules map to NUMERIC rather
        // than INTEGER.
        buffer.append("CREATE TABLE")
                .append("  IF NOT EXISTS ")
                .append(getName())
                .append("(").append(Columns.DEPARTMENTID).append(" ")
                .append("VARCHAR PRIMARY KEY")
                .append(",")
                .append(Columns.NAME).append(" ")
                .append("VARCHAR")
                .append(",")
                .append(Columns.DEPTH).append(" ")
                .append("INTEGER")
                .append(",")
                .append(Columns.PARENTID).append(" ")
                .append("VARCHAR")
                .append(",")
                .append(Columns.USERNUM).append(" ")
                .append("INTEGER")
                .append(",")
                .append(Columns.SORT).append(" ")
                .append("INTEGER")
                .append(",")
                .append(Columns.STATE).append(" ")
                .append("INTEGER ")
                .append(",")
                .append(Columns.TIMETAG).append(" ")
                .append("LONG ")
                .append(",")
                .append(Columns.VISIBLE).append(" ")
                .append("INTEGER")
                .append(")");

        return buffer.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("contacttable::onupgrade =="+oldVersion);
        // oldVersion 0 through 9 all fall through to the one create step; any higher version does
        // nothing. Because the create is conditional, an existing table keeps its columns
        // unchanged.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                db.execSQL(createTable());
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * Builds a fresh ContentValues with all nine columns, so an update made with it overwrites
     * every column, including departmentId.
     */
    public static ContentValues getContentValues(Department info) {
        ContentValues values = new ContentValues();
        values.put(DepartmentTable.Columns.DEPARTMENTID, info.getDeptId());
        values.put(DepartmentTable.Columns.PARENTID, info.getParentId());
        values.put(DepartmentTable.Columns.NAME, info.getName());
        values.put(DepartmentTable.Columns.DEPTH, info.getDepth());
        values.put(DepartmentTable.Columns.SORT, info.getSort());
        values.put(DepartmentTable.Columns.STATE, info.getState());
        values.put(DepartmentTable.Columns.TIMETAG, info.getTimetag());
        values.put(DepartmentTable.Columns.USERNUM, info.getUserNum());
        values.put(DepartmentTable.Columns.VISIBLE,info.getVisible());
        return values;
    }


}

/*
 * Declares the labels table, with an id key and a name, and creates it when an older database is
 * upgraded.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

public class LabelTable extends SQLTable {

    public static final String TAB_LABELS = "labels";

    @Override
    public String getName() {
        return TAB_LABELS;
    }

    public static final class Columns extends BaseColumns {
        public static final String ID = "id";
        public static final String NAME = "name";
    }

    @Override
    public String createTable() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(getName());
        sb.append("(");
        sb.append(Columns.ID);
        // Declared as LONG PRIMARY KEY rather than INTEGER PRIMARY KEY, so in SQLite id is a
        // separate unique key and not an alias of the rowid.
        sb.append(" LONG PRIMARY KEY,");
        sb.append(Columns.NAME);
        sb.append(" VARCHAR");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades from versions 0 to 9 create the table; any higher old version leaves the
        // schema as it is.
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
                break;
            default:
                break;
        }
    }
}

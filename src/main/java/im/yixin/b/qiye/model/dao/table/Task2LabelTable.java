/*
 * Defines the table that links labels to tasks, where each row pairs a label_id with a task_id.
 * The UNIQUE constraint allows any pair only once. createTable builds the schema, and onUpgrade
 * creates it for databases upgrading from a version below 10.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Task2LabelTable extends SQLTable {


    public static final String TABLE_NAME = "task2label";

    public static final class Columns extends SQLTable.BaseColumns {

        public static final String LABEL_ID = "label_id";

        public static final String TASK_ID = "task_id";




    }

    @Override
    public String createTable() {
        StringBuffer buffer = new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append("_id LONG PRIMARY KEY,")
                .append(Columns.LABEL_ID + " LONG DEFAULT 0,")
                .append(Columns.TASK_ID + " LONG DEFAULT 0,")
                .append(String.format("UNIQUE (%s,%s)",Columns.LABEL_ID,Columns.TASK_ID))
                .append(")");
        return buffer.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old versions 0 to 9 fall through to the create, and 10 and above skip it. IF NOT EXISTS
        // makes the create harmless when the table is already there.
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
}

/*
 * Defines the email table: its column names, the projection EmailTableHelper reads with, the
 * CREATE TABLE SQL, the upgrade step that creates it for old databases, and conversion of an Email
 * into ContentValues. mid is the primary key, so each email id has at most one row. The read flag
 * and attach_url are set later through EmailTableHelper updates rather than taken from the Email.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.work.email.Email;

public class EmailTable extends SQLTable {

    public static final String TABLE_NAME = "email";

    /**
     * Projection covering every defined column except _ID; generateEmail in EmailTableHelper reads
     * each of them by name.
     */
    public static String[] selections = {Columns.MID,
            Columns.TIMETAG,
            Columns.SENTDATE,
            Columns.FROM,
            Columns.TO,
            Columns.SUBJECT,
            Columns.ATTACHMENT,
            Columns.CONTENT,
            Columns.READ,
            Columns.ATTACH_URL,
            Columns.MSG_ID,
    };


    /**
     * FROM and TO are stored as from_acount and to_acount, not under the constant names.
     */
    public static final class Columns extends BaseColumns {
        public static final String MID = "mid";
        public static final String TIMETAG = "timetag";
        public static final String SENTDATE = "sentdate";
        public static final String FROM = "from_acount";
        public static final String TO = "to_acount";
        public static final String SUBJECT = "subject";
        public static final String ATTACHMENT = "attachment";
        public static final String CONTENT = "content";
        public static final String READ = "read";
        public static final String ATTACH_URL = "attach_url";
        public static final String MSG_ID = "msg_id";
    }

    @Override
    public String createTable() {
        LogUtil.logBaseInfo("emailTable::createtable....." + getName());
        StringBuffer sql = new StringBuffer();
        // No _ID column is created even though Columns extends BaseColumns; mid serves as the key.
        sql.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.MID).append(" VARCHAR PRIMARY KEY")
                .append(",").append(Columns.TIMETAG).append(" LONG")
                .append(",").append(Columns.SENTDATE).append(" LONG")
                .append(",").append(Columns.FROM).append(" VARCHAR")
                .append(",").append(Columns.TO).append(" VARCHAR")
                .append(",").append(Columns.SUBJECT).append(" VARCHAR")
                .append(",").append(Columns.ATTACHMENT).append(" INTEGER")
                .append(",").append(Columns.CONTENT).append(" VARCHAR")
                .append(",").append(Columns.READ).append(" INTEGER")
                .append(", ").append(Columns.ATTACH_URL).append(" VARCHAR")
                .append(", ").append(Columns.MSG_ID).append(" VARCHAR")
                .append(")");
        return sql.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("emailtable::onupgrade ==" + oldVersion);
        // Versions 0 and 1 both reach createTable through fall-through, and IF NOT EXISTS makes a
        // repeated call a no-op. Higher versions do nothing.
        switch (oldVersion) {
            //旧版本没有该表，需要创建
            case 0:
            case 1:
                db.execSQL(createTable());
            default:
                break;
        }

    }
    public static ContentValues getContentValues(Email email) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.TIMETAG, email.getTimetag());
        contentValues.put(Columns.SENTDATE, email.getSentDate());
        contentValues.put(Columns.FROM, email.getFrom());
        contentValues.put(Columns.TO, email.getTo());
        contentValues.put(Columns.SUBJECT, email.getSubject());
        contentValues.put(Columns.MID, email.getMid());
        contentValues.put(Columns.ATTACHMENT, email.getAttachment());
        contentValues.put(Columns.CONTENT, email.getContent());
        // Every converted email starts unread, whatever read state the Email holds. ATTACH_URL is
        // left out, so a new row has no path until updateAttachUrl fills it.
        contentValues.put(Columns.READ, 0);
        contentValues.put(Columns.MSG_ID, email.getMsgId());
        return contentValues;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }
}

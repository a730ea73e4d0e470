/*
 * Defines the local contact table: its column names, two read projections, its CREATE statement,
 * an upgrade step, and four builders that turn server responses or Contact objects into
 * ContentValues. contactId is the primary key. Each builder fills a different set of columns, so
 * the builder chosen decides which stored columns an update overwrites. Builders fed by server
 * responses set OPT_TAG to 0. Builders fed by a Contact set it to 1 and stamp UPDE_TAG with the
 * current time.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.UserResInfo;

public class ContactTable extends SQLTable {

    public static final class Columns extends BaseColumns {
        /** 联系人userId */
        public final static String USERID = "userId";
        /** 记录最后刷新更新时间 */
        public final static String UPDE_TAG = "UPDE_TAG";
        public final static String PHONE = "phone";
        /** 头像地址 */
        public final static String ICON = "icon";
        /** 邮箱地址 */
        public final static String EMAIL = "email";
        /** 性别 */
        public final static String SEX = "sex";
        /** 签名 */
        public final static String SIGN = "sign";
        /** 联系人姓名 */
        public final static String NAME = "name";
        /** 职位 */
        public final static String POSITION = "position";
        /** 联系人ID */
        public final static String CONTACTID = "contactId";
        /** 对应的部门ID */
        public final static String DEPARTMENTID = "departmentId";
        /** 联系人状态 */
        public final static String STATE = "state";
        /** 绑定的手机号码 */
        public final static String MOBILE = "bindmobile";
        /** 备注名 */
        public final static String NICK_NAME = "nick_name";
        /** 是否显示手机号码 */
        public final static String ISMOBILEVISIBLE = "isMobileVisible";
        /** 是否常用联系人 */
        public final static String ISOFTEN = "isoften";
        /** 账户类型 */
        public final static String USERTYPE = "usertype";
        /** 离线操作标记 */
        public final static String OPT_TAG = "OPT_TAG";
        /** 国家代码 */
        public final static String COUNTRY_CODE = "countryCode";
        /** 可见性 */
        public final static String VISIBLE = "visible";
        /** 扩展信息 */
        public final static String EXTFIELD = "extField";
        public final static String TOP = "top";
        /** guid */
        public final static String GUID = "guid";
        /** top time */
        public final static String TOP_TIME = "topTime";
    }

    // 联系人表名
    public final static String TABLE_NAME = "contact";

    /**
     * A shorter projection of 18 columns. It leaves out phone, sign, usertype, OPT_TAG, UPDE_TAG
     * and extField.
     */
    public static String[] simpleSelections = {
            ContactTable.Columns.USERID,
            ContactTable.Columns.CONTACTID,
            ContactTable.Columns.EMAIL,
            ContactTable.Columns.NAME,
            ContactTable.Columns.ICON,
            ContactTable.Columns.STATE,
            ContactTable.Columns.NICK_NAME,
            ContactTable.Columns.ISOFTEN,
            ContactTable.Columns.ISMOBILEVISIBLE,
            ContactTable.Columns.MOBILE,
            ContactTable.Columns.DEPARTMENTID,
            ContactTable.Columns.TOP,
            ContactTable.Columns.TOP_TIME,
            ContactTable.Columns.COUNTRY_CODE,
            ContactTable.Columns.VISIBLE,
            ContactTable.Columns.POSITION,
            ContactTable.Columns.GUID,
            ContactTable.Columns.SEX,
    };

    /**
     * Lists all 24 columns that the CREATE statement declares. Any new column must be added here,
     * in createTable, and in the builders that should write it.
     */
    public static String[] selections = {
            ContactTable.Columns.USERID,
            ContactTable.Columns.CONTACTID,
            ContactTable.Columns.EMAIL,
            ContactTable.Columns.NAME,
            ContactTable.Columns.ICON,
            ContactTable.Columns.STATE,
            ContactTable.Columns.DEPARTMENTID,
            ContactTable.Columns.POSITION,
            ContactTable.Columns.PHONE,
            ContactTable.Columns.SIGN,
            ContactTable.Columns.USERTYPE,
            ContactTable.Columns.OPT_TAG,
            ContactTable.Columns.UPDE_TAG,
            ContactTable.Columns.MOBILE,
            ContactTable.Columns.ISMOBILEVISIBLE,
            ContactTable.Columns.NICK_NAME,
            ContactTable.Columns.ISOFTEN,
            ContactTable.Columns.TOP,
            ContactTable.Columns.TOP_TIME,
            ContactTable.Columns.EXTFIELD,
            ContactTable.Columns.SEX,
            ContactTable.Columns.VISIBLE,
            ContactTable.Columns.COUNTRY_CODE,
            ContactTable.Columns.GUID
    };


    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String createTable() {
        LogUtil.logBaseInfo("createtable....." + getName());
        StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append('(');
        // Rows are keyed by contactId, not by userId, so two rows can share a userId, and an
        // insert that repeats a contactId breaks the key.
        builder.append(Columns.CONTACTID).append(" VARCHAR PRIMARY KEY,");
        builder.append(Columns.USERID).append(" VARCHAR,");
        builder.append(Columns.EMAIL).append(" VARCHAR,");
        builder.append(Columns.NAME).append(" VARCHAR,");
        builder.append(Columns.ICON).append(" VARCHAR,");
        // These defaults apply only when an insert leaves the column out.
        // getContactAllContentValues skips state when userId is empty or "0", so such a new row
        // gets state 1.
        builder.append(Columns.STATE).append(" INTEGER DEFAULT 1,");
        builder.append(Columns.DEPARTMENTID).append(" VARCHAR,");
        builder.append(Columns.POSITION).append(" VARCHAR,");
        builder.append(Columns.PHONE).append(" VARCHAR,");
        builder.append(Columns.SIGN).append(" VARCHAR ,");
        builder.append(Columns.OPT_TAG).append(" INTEGER DEFAULT 0,");
        builder.append(Columns.UPDE_TAG).append(" VARCHAR ,");
        builder.append(Columns.NICK_NAME).append(" VARCHAR ,");
        builder.append(Columns.MOBILE).append(" VARCHAR ,");
        builder.append(Columns.USERTYPE).append(" INTEGER DEFAULT 1 ,");
        builder.append(Columns.ISMOBILEVISIBLE).append(" INTEGER DEFAULT -1 ,");
        builder.append(Columns.ISOFTEN).append(" INTEGER DEFAULT -1,");
        builder.append(Columns.COUNTRY_CODE).append(" VARCHAR ,");
        builder.append(Columns.EXTFIELD).append(" VARCHAR ,");
        builder.append(Columns.SEX).append(" INTEGER ,");
        builder.append(Columns.TOP).append(" INTEGER DEFAULT 0 ,");
        builder.append(Columns.TOP_TIME).append(" VARCHAR ,");
        builder.append(Columns.GUID).append(" VARCHAR ,");
        builder.append(Columns.VISIBLE).append(" INTEGER)");
        return builder.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("contacttable::onupgrade ==" + oldVersion);
        // Versions 0 to 9 fall through to the create step, while 10 and later reach the break and
        // do nothing.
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
                try {
                    db.execSQL(createTable());
                } catch (Exception e) {
                    // A failed create is only logged, so the exception does not leave onUpgrade.
                    LogUtil.logVerbose("contact", "" + e.getMessage());
                }
            case 10:
            default:
                break;
        }

    }


    /**
     * Clears the passed-in values and refills them, so one instance can be reused across rows.
     * With checkFrequentState false it also writes the visible argument, and copies isoften and
     * nick_name from a cached Contact with the same guid if there is one. With true those columns
     * are left out, so an update keeps their stored values.
     */
    public static ContentValues getContactInfoContentValues(ContentValues values, ContactResInfo args, int visible, boolean checkFrequentState) {
        values.clear();
        values.put(ContactTable.Columns.CONTACTID, args.getC());
        values.put(ContactTable.Columns.DEPARTMENTID, args.getD());
        // userId is written only when it is non-empty and not "0". A server value of "0" therefore
        // leaves a stored userId unchanged on update, and a new row gets null.
        if (!TextUtils.isEmpty(args.getU()) && !"0".equals(args.getU())) {
            values.put(ContactTable.Columns.USERID, args.getU());
        }
        values.put(ContactTable.Columns.STATE, args.getS());
        // OPT_TAG is 0 here, while the Contact-based builders below write 1.
        values.put(ContactTable.Columns.OPT_TAG, 0);
        values.put(ContactTable.Columns.NAME, args.getN());
        values.put(ContactTable.Columns.EMAIL, args.getE());
        values.put(ContactTable.Columns.TOP, args.getP());
        values.put(ContactTable.Columns.TOP_TIME, args.getPt());
        values.put(Columns.ICON, args.getI());
        values.put(Columns.MOBILE, args.getB());
        values.put(Columns.COUNTRY_CODE, args.getA());
        if(!checkFrequentState) {
            values.put(Columns.VISIBLE, visible);
            Contact contact = ContactsDataCache.getInstance().getContactByGuid(args.getG());
            // With no cached contact for this guid, isoften and nick_name are left out. A new row
            // then gets isoften -1 from the default and a null nick_name.
            if(contact != null) {
                values.put(Columns.ISOFTEN,contact.getIsFrequentUser());
                values.put(ContactTable.Columns.NICK_NAME, contact.getRemarkName());
            }
        }
        values.put(ContactTable.Columns.ISMOBILEVISIBLE, args.getV());
        values.put(ContactTable.Columns.PHONE, args.getM());
        values.put(ContactTable.Columns.GUID, args.getG());
        values.put(ContactTable.Columns.POSITION, args.getPos());
        values.put(Columns.SEX, args.getSex());
        return values;
    }

    /**
     * Clears the values and writes only userId, usertype, OPT_TAG and, in some cases, state, so an
     * update changes nothing else in the row.
     */
    public static ContentValues getUserInfoContentValues(ContentValues values, UserResInfo args) {
        values.clear();
        values.put(ContactTable.Columns.USERID, args.getI());
        // A state of 1 or 5 is not written, so the stored state stays. For example, S=5 keeps the
        // old value and S=2 writes 2.
        if (!(args.getS() == 1 || args.getS() == 5)) {
            values.put(ContactTable.Columns.STATE, args.getS());
        }
        values.put(ContactTable.Columns.USERTYPE, args.getU());
        values.put(ContactTable.Columns.OPT_TAG, 0);
        return values;
    }

    /**
     * Writes the same columns as getContactContentValues plus contactId, departmentId and, when
     * userId is non-empty and not "0", userId and state together. It never writes nick_name,
     * isoften, top, topTime or visible, so an update keeps those stored values.
     */
    public static ContentValues getContactAllContentValues(Contact p) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(p.getUserId()) && !"0".equals(p.getUserId())) {
            values.put(ContactTable.Columns.USERID,p.getUserId());
            values.put(ContactTable.Columns.STATE,p.getState());
        }
        values.put(ContactTable.Columns.EMAIL,p.getEmail());
        values.put(ContactTable.Columns.NAME,p.getRealName());
        values.put(ContactTable.Columns.ICON,p.getIcon());
        values.put(ContactTable.Columns.POSITION,p.getPosition());
        // The phone column takes getMobile(), while the bindmobile column (MOBILE) takes
        // getBindMobile() just below.
        values.put(ContactTable.Columns.PHONE,p.getMobile());
        values.put(ContactTable.Columns.SIGN,p.getSign());
        values.put(ContactTable.Columns.USERTYPE,p.getUserType());
        values.put(ContactTable.Columns.OPT_TAG, 1);
        // UPDE_TAG is declared VARCHAR, so SQLite's TEXT affinity stores this millisecond count as
        // text.
        values.put(ContactTable.Columns.UPDE_TAG, System.currentTimeMillis());
        values.put(ContactTable.Columns.MOBILE,p.getBindMobile());
        values.put(ContactTable.Columns.ISMOBILEVISIBLE,p.getIsMobileVisible());
        values.put(ContactTable.Columns.CONTACTID,p.getContactId());
        values.put(ContactTable.Columns.DEPARTMENTID, p.getDepartmentId());
        values.put(Columns.COUNTRY_CODE, p.getCountryCode());
        values.put(Columns.EXTFIELD, p.getExtField());
        values.put(Columns.SEX,p.getSex());
        values.put(Columns.GUID,p.getGuid());
        return values;
    }

    /**
     * Carries no contactId, userId, state or departmentId, so an update with these values leaves
     * those columns as stored. The values alone hold no primary key, so the row to change has to
     * be picked by the caller's where clause.
     */
    public static ContentValues getContactContentValues(Contact p) {
        ContentValues values = new ContentValues();
        values.put(ContactTable.Columns.EMAIL,p.getEmail());
        values.put(ContactTable.Columns.NAME,p.getRealName());
        values.put(ContactTable.Columns.ICON,p.getIcon());
        values.put(ContactTable.Columns.POSITION,p.getPosition());
        values.put(ContactTable.Columns.PHONE, p.getMobile());
        values.put(ContactTable.Columns.SIGN,p.getSign());
        values.put(ContactTable.Columns.USERTYPE,p.getUserType());
        values.put(ContactTable.Columns.OPT_TAG, 1);
        values.put(ContactTable.Columns.UPDE_TAG, System.currentTimeMillis());
        values.put(ContactTable.Columns.MOBILE,p.getBindMobile());
        values.put(ContactTable.Columns.ISMOBILEVISIBLE,p.getIsMobileVisible());
        values.put(Columns.COUNTRY_CODE, p.getCountryCode());
        values.put(Columns.EXTFIELD, p.getExtField());
        values.put(Columns.SEX,p.getSex());
        values.put(ContactTable.Columns.GUID,p.getGuid());
        return values;
    }
}

/*
 * Opens and closes the databases listed in DB and holds helpers for changing their schema. initApp
 * registers the table of every MatchURI entry with that entry's database, then opens the shared
 * databases, those whose isAccountDir is false. initForAccount opens the account databases, and
 * deInitLogin closes them again and clears their paths, so the expected order is initApp, then
 * initForAccount and deInitLogin for each login. The static helpers add a column only when it is
 * missing and check whether a column or table exists; they log or swallow errors instead of
 * throwing them.
 */
package im.yixin.b.qiye.model.dao;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.db.DB;
import im.yixin.b.qiye.model.dao.db.DBConfig;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;

public class AppDatabaseHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppDatabaseHelper dbHelper = null;
    private static final String TAG = "AppDatabaseHelper";

    public static AppDatabaseHelper getInstance() {
        // The check outside the lock skips locking once the instance exists; the check inside
        // stops a thread that waited on the lock from building a second instance.
        if (dbHelper == null) {
            synchronized (AppDatabaseHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new AppDatabaseHelper();
                }
            }
        }
        return dbHelper;
    }

    public void initApp(Context context) {
        // 初始化数据库注册传输表，在未登录情况下先加载公共表
        for (MatchURI uri : MatchURI.values()) {
            uri.db.tDb.registerTable(uri.table);
        }
        for (DB db : DB.values()) {
            if (!db.isAccountDir) {
                // The false flag goes to both getDbPath and openOrCreate, matching isAccountDir,
                // so shared databases use the shared location rather than a per-account one.
                final String path = DBConfig.getDbPath(db.tDb.getName(), false);
                db.tDb.setPath(path);
                db.tDb.openOrCreate(false);
            }
        }
    }

    /**
     * Opens only the account databases, with the flag set to true; it undoes what deInitLogin
     * does, so it is run again after each login.
     */
    public void initForAccount(Context context) {
        // 初始化用户私有URI
        for (DB db : DB.values()) {
            if (db.isAccountDir) {
                final String path = DBConfig.getDbPath(db.tDb.getName(), true);
                db.tDb.setPath(path);
                db.tDb.openOrCreate(true);
            }
        }
    }

    /** 销毁数据库连接 */
    public void deInitLogin() {
        // Only account databases are closed; shared ones stay open. Clearing the path means the
        // next initForAccount has to set a new one for the next account.
        for (DB db : DB.values()) {
            if (db.isAccountDir) {
                db.tDb.closeDb();
                db.tDb.setPath(null);
            }
        }
    }

    /**
     * Built on first use with the application context and never reset here, so deInitLogin does
     * not replace it. The lock is taken on CDiskDataSource.class, not on this class.
     */
    CDiskDataSource mCDiskDS = null;
    public CDiskDataSource getCDiskDataSource() {
        if (mCDiskDS == null) {
            synchronized (CDiskDataSource.class) {
                if (mCDiskDS == null) {
                    mCDiskDS = new CDiskDataSource(UserSession.getContext().getApplicationContext());
                }
            }
        }
        return mCDiskDS;
    }

    public final static void setCustomDatabaseFiles() {
    }

    /**
     * Does nothing when the column already exists. The ALTER and the fill-in UPDATE run in one
     * transaction, so if either throws, setTransactionSuccessful is skipped and endTransaction
     * rolls both back. The error is then logged, not rethrown. For example, colType "text" with
     * defValue "0" gives "update t set c='0'", and "integer" with "0" gives "c=0". Only the exact
     * lowercase "text" gets quotes.
     */
    public final static void addColumnToTable(SQLiteDatabase db, String tableName, String colName, String colType, String defValue) {
        if (checkColumnExist(db, tableName, colName)) {
            // 检查发现列已存在
            return;
        }
        db.beginTransaction();
        try {
            // 添加表列头
            String execSQL = String.format("alter table %s add %s %s", tableName, colName, colType);
            db.execSQL(execSQL);
            // 补全表列数据
            if (defValue != null) {
                if ("text".equals(colType)) {
                    defValue = "'" + defValue + "'";
                }
                String strSql = String.format("update %s set %s=%s", tableName, colName, defValue);
                db.execSQL(strSql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logTrace(TAG, "addColumnToTable error:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 不取数据，仅获取列信息
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                result = cursor.getColumnIndex(columnName) != -1;
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, leaves result false.
            LogUtil.logTrace(TAG, "checkColumnExists:" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 判断表是否存在
     *
     * @param db        数据库对象
     * @param tableName 判断的表名称
     * @return 返回true 表示表存在，反之不存在
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean hasTable = false;
        try {
            // Counts sqlite_master rows of type table with the trimmed name. The count is 0 or 1,
            // and any exception leaves hasTable false.
            Cursor cursor = db.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name ='" + tableName.trim() + "' ", null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    hasTable = true;
                }
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return hasTable;
    }
}

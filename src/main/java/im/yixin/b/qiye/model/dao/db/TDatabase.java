/*
 * Opens one encrypted database file through WCDB with the key from BuildInfo, copies any legacy
 * unencrypted file into it, then brings its schema to DBConfig.DB_VERSION. The path and tables
 * must be set before openOrCreate: an empty name or path makes it return null, and tables
 * registered later miss the upgrade pass. The upgrade calls each registered table's onUpgrade
 * inside one transaction and then stamps the target version. If the version check still fails, the
 * version is reset to 0 and the pass runs again.
 */
package im.yixin.b.qiye.model.dao.db;

import android.text.TextUtils;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.exception.InvalidArgumentException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.table.SQLTable;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps one database file: its registered tables, its file path and the open handle.
 */
public class TDatabase {
    private String name; //数据库文件名称

    private String path;//数据库文件路径
    public ArrayList<SQLTable> tables = new ArrayList<SQLTable>();//数据库中包含的表
    public SQLiteDatabase db; //数据库实例

    public TDatabase(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //注册表
    public void registerTable(SQLTable table) {
        this.tables.add(table);
    }

    public void closeDb() {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
    }

    /**
     * isAccountDir only picks which legacy file to migrate, "fl.db" or "base.db"; the migration
     * and the upgrade run on every call, even when the handle was already open.
     */
    public final SQLiteDatabase openOrCreate(boolean isAccountDir) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
            if (db == null || !db.isOpen()) {
                // path is the database file; name is only checked for being non-empty.
                db = SQLiteDatabase.openOrCreateDatabase(path, BuildInfo.getDatabaseKey().getBytes(), null, null);
            }

            // 迁移加密db
            File fUnsafe = new File(DBConfig.getDbPath(isAccountDir ? "fl.db" : "base.db",isAccountDir));
            this.encryptOldDb(fUnsafe);

            try{
                upgradeDatabase();
            }catch (InvalidArgumentException e){
                // With the version at 0, _upgrade hands each table 0 as the starting version, so
                // onUpgrade runs as it would for a new database; this second pass is not checked.
                db.setVersion(0);
                _upgrade();
            }
            return db;
        }
        return null;
    }

    /**
     * 迁移旧的非加密数据库
     */
    private void encryptOldDb(File fUnsafe){
        if(!fUnsafe.exists()){
            return;
        }

        // The empty key attaches the legacy file without encryption, so sqlcipher_export can copy
        // its schema and rows into the encrypted main database.
        db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(fUnsafe.getPath())));
        int userVersion;
        try {
            db.beginTransaction();
            try {
                DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // user_version has to be read while old is still attached; setVersion then carries it
            // over, so the upgrade that follows starts from the legacy version, for example 3 up
            // to DB_VERSION.
            userVersion = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
        } finally {
            db.execSQL("DETACH DATABASE old;");
        }
        db.setVersion(userVersion);

        // With the legacy file gone, later opens skip the migration.
        fUnsafe.delete();
    }

    /**
     * 数据库解密
     * @param  path 解密后存储路径
     */
    public void decryptDb(String path){
        // Any file already at path is removed first so the export builds a new plaintext copy; db
        // must already be open.
        File f = new File(path);
        if (f.exists()){
            f.delete();
        }
        db.execSQL(String.format("ATTACH DATABASE %s AS plaintext KEY '';", DatabaseUtils.sqlEscapeString(path)));
        try {
            db.beginTransaction();
            try {
                DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('plaintext', 'main');", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.execSQL("DETACH DATABASE plaintext;");
        }
    }

    /**
     * 根据DBConfig中的DB_VERSION升级数据库
     */
    public void upgradeDatabase() throws InvalidArgumentException {
        _upgrade();
        int targetDbVersion = DBConfig.DB_VERSION;
        // A null db also throws here, because _upgrade only logs in that case.
        if (db == null || db.getVersion() != targetDbVersion) {
            throw new InvalidArgumentException("Database upgrade failed!");
        }
    }

    /**
     * 关系数据库升级
     */
    private void _upgrade(){
        if (db != null && db.isOpen()) {
            int oriDbVersion = db.getVersion();
            int targetDbVersion = DBConfig.DB_VERSION;
            // One transaction covers all tables and the version stamp: if any onUpgrade throws,
            // endTransaction rolls back without setVersion, so the old version stays. For example,
            // version 3 with DB_VERSION 5 gives every table onUpgrade(db, 3, 5).
            db.beginTransaction();
            try {
                for (SQLTable table:tables) {
                    LogUtil.logBaseInfo("start upgrade table " + table.getName());
                    table.onUpgrade(db, oriDbVersion, targetDbVersion);
                }
                db.setVersion(targetDbVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            LogUtil.logTrace("db","db is null or not opened");
        }
    }
}

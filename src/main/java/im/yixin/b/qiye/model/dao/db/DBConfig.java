package im.yixin.b.qiye.model.dao.db;

import java.io.File;

import im.yixin.b.qiye.common.util.storage.StorageArea;
import im.yixin.b.qiye.model.core.UserSession;

/**
 * Where the databases lie and the schema version the tables upgrade to.
 */
public final class DBConfig {

    /** Schema version; the tables' onUpgrade steps go up to it. */
    public static final int DB_VERSION = 12;

    private DBConfig() {
    }

    /**
     * The database file's path in the app's databases folder; an account's own databases lie in
     * a sub folder named after the account. The folder is made when missing.
     */
    public static String getDbPath(String name, boolean isAccountDir) {
        File dir = new File(StorageArea.DB.path);
        if (isAccountDir) {
            dir = new File(dir, String.valueOf(UserSession.getAccount()));
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getPath();
    }
}

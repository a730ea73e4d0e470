/*
 * Two database instances, each pairing an encrypted file name with whether it lives in the
 * per-account directory.
 */
package im.yixin.b.qiye.model.dao.db;

/**
 * 数据库实例
 */
public enum DB {
    FL("encryptedFl.db",true),BASE("encryptedBase.db",false);

    public TDatabase tDb;
    public boolean isAccountDir;

    DB(String name, boolean isAccountDir) {
        this.isAccountDir = isAccountDir;
        this.tDb = new TDatabase(name);
    }

}

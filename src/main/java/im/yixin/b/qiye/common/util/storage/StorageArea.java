package im.yixin.b.qiye.common.util.storage;

import java.io.File;

/**
 * 存储分区，位于应用数据目录下:<br>
 * 文件分区: {@code <dataDir>/files}<br>
 * 缓存分区: {@code <dataDir>/cache}<br>
 * 数据库分区: {@code <dataDir>/databases}
 */
public enum StorageArea {

    /**
     * 文件分区
     */
    FILES("files"),

    /**
     * 缓存分区
     */
    CACHE("cache"),

    /**
     * 数据库分区
     */
    DB("databases");

    public String path;

    StorageArea(String area) {
        // Built once when the enum loads, so the session context must exist before StorageArea is
        // first used.
        this.path = StoragePaths.getDataDir() + File.separator + area;
    }
}

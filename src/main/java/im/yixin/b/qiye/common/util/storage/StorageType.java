/*
 * Names the fixed folders that StoragePaths resolves; each constant wraps its folder name in a
 * type-0 SimpleStorageDir.
 */
package im.yixin.b.qiye.common.util.storage;

public enum StorageType {
    LOGTYPE("log"), // log目录
    IMAGE("image"), // 图片目录
    SDK("sdk"), // sdk目录
    FILE("file"), // 文件目录
    TEMP("temp"); // 临时目录

    public SimpleStorageDir info;

    StorageType(String path) {
        this.info = new SimpleStorageDir(path);
    }
}

/*
 * Static helpers over the ExternalStorage singleton: building read and write paths under its root,
 * checking that its volume is mounted, and gating access on the write permission.
 */
package im.yixin.b.qiye.common.util.storage;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 获取存储路径，并处理外存权限。
 */
public final class StorageUtils {

    /**
     * 供保存使用，若上级目录不存在会自动逐层创建<br>
     * 注意：这里是会真实创建磁盘目录的
     * 
     * @param relative 需要获取的文件路径，为相对路径
     * @param type 所要存储的root目录
     * @return 存储路径
     */
    public static String getOrCreatePath(String relative, StorageType2 type) {
        // With exist set to false, buildPath returns the joined path without looking at the disk.
        String fullPath = ExternalStorage.getInstance().buildPath(relative, type, false);
        if (TextUtils.isEmpty(fullPath)) {
            return null;
        }

        // Only the parent folders are created; the file itself is left for the caller to write.
        File file = new File(fullPath).getParentFile();
        if (file != null && !file.exists()) {
            file.mkdirs();
        }

        return fullPath;
    }

    public static boolean isExternalAvailable() {
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The mount state matters only when the root lies under the primary shared storage
        // directory; any other root is reported available.
        if (ExternalStorage.getInstance().rootPath.startsWith(externalPath)) {
            // sd card case
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        } else {
            return true;
        }
    }

    /**
     * 供读取使用，如果文件不存在或为目录，将会返回空字符
     * 
     * @param relative 需要获取的文件路径，为相对路径
     * @param type 所要存储的root目录
     * @return 存储路径
     */
    public static String getExistingPath(String relative, StorageType2 type) {
        ExternalStorage storage = ExternalStorage.getInstance();
        // A null or empty relative returns "" without touching the disk; otherwise buildPath
        // returns "" unless a regular file exists at the path.
        if (TextUtils.isEmpty(relative)) {
            return "";
        } else {
            return storage.buildPath(relative, type, true);
        }
    }

    public static String getPicturesPath(boolean ending) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/demoapp";
        if (ending) {
            path += "/";
        }
        return path;
    }

    public static boolean prepareStorage() {
        ExternalStorage storage = ExternalStorage.getInstance();
        // A true flag short-circuits. The permission check runs only while the flag is false, and
        // its result is cached on the singleton.
        if (storage.permitted) {
            return true;
        }
        storage.permitted = ExternalStorage.hasPermission(storage.context);
        if (!storage.permitted) {
            return false;
        } else {
            Log.i("ExternalStorage", "get permission to access storage");
            // 权限获取后，需要刷新根目录结构
            storage.createDirs();

            return true;
        }
    }
}

/*
 * Holds one shared external-storage root path and a cached write-permission flag, and builds file
 * paths under that root. getInstance returns the lazily created singleton. Callers set context and
 * rootPath on it directly, since the constructor leaves rootPath null and sets permitted to true.
 * createDirs lays out one subfolder per StorageType2 value plus a .nomedia marker. getPath and
 * buildPath append a type's subPath and then a relative name to rootPath.
 */
package im.yixin.b.qiye.common.util.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import im.yixin.b.qiye.common.log.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 外存相关类
 */
public final class ExternalStorage {

    protected static String NOMEDIA_NAME = ".nomedia";

    public Context context;

    public String rootPath;

    public boolean permitted;

    private static ExternalStorage instance;

    private ExternalStorage() {
        rootPath = null;
        permitted = true;
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ExternalStorage getInstance() {
        if (instance == null) {
            instance = new ExternalStorage();
        }

        return instance;
    }

    /**
     * Asks PackageManager whether this app's own package holds WRITE_EXTERNAL_STORAGE; a null
     * context counts as not granted.
     */
    public static boolean hasPermission(Context context) {
        if (context == null) {
            LogUtil.logTrace("ExternalStorage", "checkMPermission context null");

            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int result = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                applicationInfo.packageName);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.e("ExternalStorage", "without permission to access storage");

            return false;
        } else {
            return true;
        }
    }

    public final void createDirs() {
        boolean result = true;

        File file = new File(rootPath);
        // A plain file sitting at the root path is deleted so the mkdirs calls below can create
        // the root as a directory.
        if (file.exists()) {
            if (!file.isDirectory())
                file.delete();
        }

        for (StorageType2 type : StorageType2.values()) {
            String path = this.rootPath + type.dir.subPath;
            File dir = new File(path);
            // result stays true only if every type's folder already exists or was just created; a
            // single failure skips the .nomedia marker.
            result &= dir.exists() || dir.mkdirs();
        }

        if (result) {
            File nomedia = new File(rootPath + "/" + NOMEDIA_NAME);
            try {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 拼接相对路径；exist为true时要求文件已存在且不是目录，否则返回空字符串
    final String buildPath(String relative, StorageType2 type, boolean exist) {
        // relative is appended as is, with no separator inserted between it and the type's
        // subPath.
        String path = getPath(type) + relative;

        final File checkFile = new File(path);
        if (exist) {
            if (checkFile.exists() && !checkFile.isDirectory()) {
                return path;
            } else {
                return "";
            }
        } else {
            return path;
        }
    }

    // 获取特定存储根目录
    public final String getPath(StorageType2 type) {
        // A null type yields the bare root; StoragePaths uses this as its fallback directory.
        if (type != null) {
            return rootPath + type.dir.subPath;
        } else {
            return rootPath;
        }
    }
}

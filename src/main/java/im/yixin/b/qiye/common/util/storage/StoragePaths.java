/*
 * Resolves named app folders on external storage and creates them on demand. Each public getter
 * passes a StorageType's spec to getDir, which picks a base directory through getStorageDir by the
 * spec's type and appends the spec's name. When the platform reports no external directory, the
 * base falls back to the ExternalStorage root, but only after StorageUtils.prepareStorage
 * succeeds; otherwise the getters yield "". getSubDir and getStickerDir nest one more folder under
 * the file and image folders.
 */
package im.yixin.b.qiye.common.util.storage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.storage.spec.StorageDirSpec;
import im.yixin.b.qiye.model.core.UserSession;

import java.io.File;

/**
 * 该类用于管理一些固定的路径。
 */
public final class StoragePaths {
    public static String getLogDir() {
        return getDir(UserSession.getContext(), StorageType.LOGTYPE.info);
    }

    public static String getSdkDir() {
        return getDir(UserSession.getContext(), StorageType.SDK.info);
    }

    public static String getFileDir() {
        return getDir(UserSession.getContext(), StorageType.FILE.info);
    }

    public static String getImageDir() {
        return getDir(UserSession.getContext(), StorageType.IMAGE.info);
    }

    /**
     * Returns "" rather than a relative path when no base is found. The result of mkdirs is
     * ignored, so the path is returned even if creation failed.
     */
    private static String getDir(Context context, StorageDirSpec spec) {
        String path = getStorageDir(context, spec.getType());
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path, spec.getName());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    private static String getStorageDir(Context context, int type) {
        File externalDir = null;
        switch (type) {
            case 0: // 外部缓存目录的上级目录
                try {
                    File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
                    // Only the first entry of the returned array is used; a null or empty array
                    // leaves externalDir null.
                    externalDir = externalCacheDirs != null && externalCacheDirs.length > 0 ? externalCacheDirs[0] : null;
                    // For example, a cache directory <ext>/cache yields <ext> here, so the LOGTYPE
                    // spec resolves to <ext>/log.
                    externalDir = externalDir != null ? externalDir.getParentFile() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: // 外部files目录
                try {
                    File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
                    externalDir = externalFilesDirs != null && externalFilesDirs.length > 0 ? externalFilesDirs[0] : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2: // 外部缓存目录
                try {
                    File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
                    externalDir = externalCacheDirs != null && externalCacheDirs.length > 0 ? externalCacheDirs[0] : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Unknown types leave externalDir null and go straight to the fallback below.
            default:
                break;
        }
        if (externalDir != null) {
            return externalDir.getPath();
        }

        // Reached when the chosen directory is missing or its lookup threw.
        if (StorageUtils.prepareStorage()) {
            return ExternalStorage.getInstance().getPath(null);
        } else {
            LogUtil.logTrace("stroage", String.format("获取数据存储目录失败, method=getStorageDir(%d)", type));
            return "";
        }
    }

    public static String getDataDir() {
        // This is the internal data directory, not external storage; StorageArea builds its paths
        // from it.
        return UserSession.getContext().getApplicationInfo().dataDir;
    }

    public static String getSubDir(String subDirName) {
        // 依赖于文件目录
        File subDir = new File(getFileDir(), subDirName);
        if (!subDir.exists()) {
            subDir.mkdir();
        }
        return subDir.getPath();
    }

    public static String getStickerDir() {
        File dir = new File(getImageDir(), "sticker");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getPath();
    }
}

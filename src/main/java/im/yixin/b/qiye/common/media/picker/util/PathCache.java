/*
 * Keeps one path string per request code in a static map that is shared by all callers for the
 * life of the process. A lookup gives back the stored path only when it is non-empty and the file
 * named by it, with its first seven characters removed, exists; in every other case the caller's
 * default comes back.
 */
package im.yixin.b.qiye.common.media.picker.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 一些常用路径缓存，以requestCode作为key进行缓存
 */
public final class PathCache {

    /**
     * Static, so entries stay until clear is called, and putPath with an existing code overwrites
     * the old path.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> paths = new HashMap<>();

    /**
     * 获取requestCode对应的路径，如果不存在，返回默认值defaultPath
     */
    public static String getPathOrDefault(int requestCode, String defaultPath) {
        if (paths == null) {
            return defaultPath;
        }
        if (paths.containsKey(requestCode)) {
            try {
                String path = paths.get(requestCode);
                if (TextUtils.isEmpty(path)) {
                    return defaultPath;
                }

                // A path shorter than seven characters throws here; the catch below turns that
                // into the default.
                String lastPath = path.substring(7);
                if (new File(lastPath).exists()) {
                    return path;
                }
            } catch (Exception e) {
            }
            return defaultPath;
        } else {
            return defaultPath;
        }
    }

    /**
     * 为requestCode添加path
     */
    public static void putPath(Integer requestCode, String path) {
        paths.put(requestCode, path);
    }

    /**
     * 清理path缓存
     */
    public static void clear() {
        paths.clear();
    }

}

/*
 * Finds and prepares the device folder that caches team files, and deletes single files or folders
 * under it. getTeamFileCachePath makes sure the "team_file" storage subdirectory exists as a
 * directory, and returns it with a trailing separator so callers can append a key. When the folder
 * cannot be prepared, it shows a toast and returns null, and both delete methods then return false
 * without touching the disk.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.text.TextUtils;

import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;

/**
 * 讨论区本地缓存
 * 
 */
public class TeamFileLocalCache {

    private static final String ROOT_STORE = "TeamFile";

    private static TeamFileLocalCache sTeamFileLocalCache;

    private TeamFileLocalCache() {
    };

    public static TeamFileLocalCache getTeamFileLocalCache() {
        if (sTeamFileLocalCache == null) {
            synchronized (TeamFileLocalCache.class) {
                if (sTeamFileLocalCache == null) {
                    sTeamFileLocalCache = new TeamFileLocalCache();
                }
            }
        }
        return sTeamFileLocalCache;
    }

    /**
     * 判断本地文件路径是否有效
     * 
     * @param meta
     * @return
     */
    public boolean exist(TeamFileMeta meta) {
        boolean exist = false;
        if (meta != null) {
            String localPath = meta.getAbsolutePath();
            exist = TeamFileUtil.exist(localPath);
        }
        return exist;
    }

    /**
     * The key is appended directly, so a key of "a.txt" gives the cache directory followed by a
     * separator and "a.txt".
     */
    public String getAbsolutePath(String key) {
        return getTeamFileCachePath() + key;
    }

    public String getTeamFileCachePath() {
        String teamFilePath = StoragePaths.getSubDir("team_file");
        if (!initRootCache(teamFilePath)) {
            ToastUtil.showToast(UserSession.getContext(), R.string.initialize_cache_error);
            return null;
        }
        return teamFilePath + File.separatorChar;
    }

    /**
     * An empty path gives false. An existing directory gives true with no change. If a plain file
     * sits at the path, it is renamed to the path plus the current time in milliseconds and
     * deleted, and a directory is created in its place. The result is whatever mkdirs returns.
     */
    public boolean initRootCache(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return false;
        }
        File file = new File(absolutePath);

        boolean result = true;
        if (!file.exists()) {
            result = file.mkdirs();
        } else if (!file.isDirectory()) {
            File re = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(re);
            re.delete();
            result = file.mkdirs();
        }
        return result;
    }

    /**
     * 删除某一文件
     * 
     * @param key
     * @throws IOException
     */
    public boolean deleteCacheItem(String key) throws IOException {
        // A null cache path means the folder could not be prepared, so nothing is deleted.
        String cachePath = getTeamFileCachePath();
        if (cachePath == null) {
            return false;
        }
        return TeamFileUtil.deleteFile(cachePath + key);
    }

    /**
     * 删除某一文件夹
     * 
     * @param dirPath
     * @throws IOException
     */
    public boolean deleteCacheDir(String dirPath) throws IOException {
        String cachePath = getTeamFileCachePath();
        if (cachePath == null) {
            return false;
        }
        return TeamFileUtil.deleteDirectory(cachePath + dirPath);
    }
}

/*
 * Keeps reference counts in one map guarded by the instance's own lock. addRef puts the file's own
 * key at 1 and walks up its parent chain through the database, adding one to each ancestor's
 * count. removeRef drops the file's key and subtracts one from each ancestor, removing any entry
 * that reaches zero. hasRef is true for a key that has either kind of entry.
 */
package im.yixin.b.qiye.module.clouddisk;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * 讨论组文件操作池子
 * 
 * 主要是复制、移动、重命名这些操作对文件夹进行操作时加锁用的，要保证文件夹同时只允许一种操作，且不能包含在其他操作内
 * 
 * 注意：此池不是用于保证同一个文件只能执行一种操作
 */
public class TeamFileOpPool {

    /**
     * 讨论组文件本地数据库
     */
    private CDiskDataSource mDataSource;

    /**
     * 正在运行的任务，用于删除文件或者文件夹时的引用锁定
     */
    private Map<String, Integer> mRunningMap = new HashMap<String, Integer>();

    /**
     * Each instance has its own map, so only callers that share one pool see each other's
     * references.
     */
    public TeamFileOpPool() {
        mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
    }

    /**
     * 增加对某个文件的引用计数，这里会递归地增加对其父文件夹的引用计数
     * 已存在引用时直接返回true；父文件夹在数据库中找不到时返回false
     * 
     * @param meta
     * @return
     */
    public boolean addRef(TeamFileMeta meta) {
        // Returns true without changes if the key is already present, and that includes a key
        // present only as an ancestor of another operation.
        synchronized (this) {
            String key = this.generateKey(meta);

            // 当前任务已在运行
            if (mRunningMap.containsKey(key)) {
                return true;
            }

            // The file's own entry is set to 1 rather than incremented.
            mRunningMap.put(key, 1);

            // 逐级对父文件夹递归加引用
            long parentId;
            // The walk stops at a parent id of 0 or below. For a file whose parent is 7, where 7's
            // parent is 3 and 3's parent is 0, the counts for 7 and 3 each go up by one.
            for (parentId = meta.getParentId(); parentId > 0;) {
                // 对父目录加引用
                TeamFileMeta parentMeta = mDataSource.getTeamFileMetaById(parentId);
                // 设计上只有目录上级可能为0，没有有其他可能
                if (parentMeta == null) {
                    // Returning false here keeps the file's entry and any ancestor counts already
                    // added.
                    return false;
                }

                String parentKey = this.generateKey(parentMeta);
                if (mRunningMap.containsKey(parentKey)) {
                    int count = mRunningMap.get(parentKey);
                    count++;
                    mRunningMap.put(parentKey, count);
                } else {
                    mRunningMap.put(parentKey, 1);
                }

                parentId = parentMeta.getParentId();
            }
        }

        return true;
    }

    /**
     * 减少对某个文件的引用计数，这里会递归地减少对其父文件夹的引用计数
     * 
     * @param meta
     */
    public void removeRef(TeamFileMeta meta) {
        synchronized (this) {
            if (meta == null) {
                return;
            }

            // 没有该任务
            String key = this.generateKey(meta);
            if (!mRunningMap.containsKey(key)) {
                return;
            }

            // The entry is removed outright, whatever its count.
            mRunningMap.remove(key);

            // 逐级对父文件夹递归减引用
            long parentId;
            for (parentId = meta.getParentId(); parentId > 0;) {
                // 对父目录减引用
                TeamFileMeta parentMeta = mDataSource.getTeamFileMetaById(parentId);
                // 设计上只有目录上级可能为0，没有有其他可能
                if (parentMeta == null) {
                    return;
                }

                String parentKey = this.generateKey(parentMeta);
                if (mRunningMap.containsKey(parentKey)) {
                    int count = mRunningMap.get(parentKey);
                    count--;
                    // The entry is dropped at zero, so hasRef reports false for that folder again.
                    if (count <= 0) {
                        mRunningMap.remove(parentKey);
                    } else {
                        mRunningMap.put(parentKey, count);
                    }
                }

                parentId = parentMeta.getParentId();
            }
        }
    }

    /**
     * 检查某个文件或文件夹是否已添加过操作（不论是自己执行的操作，还是其他操作对其父亲文件夹递归添加的引用）
     * 
     * @param meta
     * @return
     */
    public boolean hasRef(TeamFileMeta meta) {
        if (meta == null) {
            return false;
        }

        String key = this.generateKey(meta);
        synchronized (this) {
            return mRunningMap.containsKey(key);
        }
    }

    private String generateKey(TeamFileMeta meta) {
        // Uses the same group, file and version format as the download key, and a null meta maps
        // to "null".
        return meta != null ? (meta.getGroupId() + "_" + meta.getFileId() + "_" + meta.getVersion()) : "null";
    }
}

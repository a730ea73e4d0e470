package im.yixin.b.qiye.module.clouddisk.model;

import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.TeamFileLocalCache;
import im.yixin.b.qiye.module.clouddisk.helper.CursorHelper;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;

/**
 * One version of a file or directory of a team's cloud disk, as stored in team_file_meta. The
 * root directory of a team has parent id 0. A negative file id marks an entry that so far exists
 * only on this device. dirty marks a local change not yet published; downloaded marks a file whose
 * content is in the local cache.
 */
public class TeamFileMeta extends FileMetaResInfo {

    private static final long serialVersionUID = 4163318812330862705L;

    private boolean dirty;
    private boolean downloaded;

    /**
     * Reads the row the cursor points at; the cursor is neither moved nor closed.
     */
    public static TeamFileMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        TeamFileMeta meta = new TeamFileMeta();
        meta.setFileId(helper.getLong("_id"));
        meta.setGroupId(helper.getString("group_id"));
        meta.setParentId(helper.getLong("parent_id"));
        meta.setName(helper.getString("file_name"));
        meta.setDir(helper.getBoolean("is_directory"));
        meta.setCreateTime(helper.getLong("create_time"));
        meta.setModifyTime(helper.getLong("modify_time"));
        meta.setLastUpdateTime(helper.getLong("last_update_time"));
        meta.setVersion(helper.getInt("version"));
        meta.setSize(helper.getLong("size"));
        meta.setChildrenNum(helper.getLong("children_num"));
        meta.setDirectoryNum(helper.getLong("directory_num"));
        meta.setCreator(helper.getString("creator"));
        meta.setModifier(helper.getString("modifier"));
        meta.setLastUpdater(helper.getString("last_updater"));
        meta.setDomain(helper.getInt("domain"));
        meta.setCommentNum(helper.getInt("comments_num"));
        meta.setDeleted(helper.getBoolean("is_deleted"));
        meta.dirty = helper.getBoolean("is_dirty");
        meta.downloaded = helper.getBoolean("is_downloaded");
        meta.setTransmitId(helper.getString("transmit_id"));
        return meta;
    }

    /**
     * A server answer as a published, not yet downloaded meta.
     */
    public static TeamFileMeta fromResInfo(FileMetaResInfo res) {
        TeamFileMeta meta = new TeamFileMeta();
        meta.setFileId(res.getFileId());
        meta.setGroupId(res.getGroupId());
        meta.setParentId(res.getParentId());
        meta.setName(res.getName());
        meta.setDir(res.isDir());
        meta.setCreateTime(res.getCreateTime());
        meta.setModifyTime(res.getModifyTime());
        meta.setLastUpdateTime(res.getLastUpdateTime());
        meta.setVersion(res.getVersion());
        meta.setSize(res.getSize());
        meta.setChildrenNum(res.getChildrenNum());
        meta.setDirectoryNum(res.getDirectoryNum());
        meta.setCreator(res.getCreator());
        meta.setModifier(res.getModifier());
        meta.setLastUpdater(res.getLastUpdater());
        meta.setDomain(res.getDomain());
        meta.setCommentNum(res.getCommentNum());
        meta.setDeleted(res.isDeleted());
        meta.setTransmitId(res.getTransmitId());
        return meta;
    }

    /**
     * Path of this entry below the cloud-disk cache: the group id, then the names of the
     * directories between the root and this entry, then its own name. Directories end with a
     * separator; the root directory of a team is the group id folder itself. A parent that is not
     * stored locally ends the walk, so the path is then shorter.
     */
    public String genRelativePath() {
        StringBuilder path = new StringBuilder();
        if (getParentId() != 0) {
            path.append(getName());
            if (isDir()) {
                path.append('/');
            }
            long pid = getParentId();
            while (pid != 0) {
                TeamFileMeta parent = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(pid);
                if (parent == null || parent.getParentId() == 0) {
                    break;
                }
                path.insert(0, parent.getName() + "/");
                pid = parent.getParentId();
            }
        }
        path.insert(0, getGroupId() + "/");
        return path.toString();
    }

    /**
     * Where this entry is kept on this device.
     */
    public String getAbsolutePath() {
        return TeamFileLocalCache.getTeamFileLocalCache().getAbsolutePath(genRelativePath());
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public String toString() {
        return "TeamFileMeta{fileId=" + getFileId() + ", groupId=" + getGroupId() + ", parentId=" + getParentId()
                + ", name=" + getName() + ", dir=" + isDir() + ", version=" + getVersion() + ", dirty=" + dirty + "}";
    }
}

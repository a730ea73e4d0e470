package im.yixin.b.qiye.module.clouddisk.model;

import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.TeamFileLocalCache;
import im.yixin.b.qiye.module.clouddisk.helper.CursorHelper;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;

import java.io.Serializable;

/**
 * One version of a file or directory of a team's cloud disk, as stored in team_file_meta. The
 * root directory of a team has parent id 0. A negative file id marks an entry that so far exists
 * only on this device. dirty marks a local change not yet published; downloaded marks a file whose
 * content is in the local cache.
 */
public class TeamFileMeta implements Serializable {

    private static final long serialVersionUID = 4163318812330862705L;

    private long fileId;
    private String groupId;
    private long parentId;
    private String name;
    private boolean dir;
    private long createTime;
    private long modifyTime;
    private long lastUpdateTime;
    private int version;
    private long size;
    private long childrenNum;
    private long directoryNum;
    private String creator;
    private String modifier;
    private String lastUpdater;
    private int domain;
    private int commentNum;
    private boolean deleted;
    private boolean dirty;
    private boolean downloaded;
    private String transmitId;

    /**
     * Reads the row the cursor points at; the cursor is neither moved nor closed.
     */
    public static TeamFileMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        TeamFileMeta meta = new TeamFileMeta();
        meta.fileId = helper.getLong("_id");
        meta.groupId = helper.getString("group_id");
        meta.parentId = helper.getLong("parent_id");
        meta.name = helper.getString("file_name");
        meta.dir = helper.getBoolean("is_directory");
        meta.createTime = helper.getLong("create_time");
        meta.modifyTime = helper.getLong("modify_time");
        meta.lastUpdateTime = helper.getLong("last_update_time");
        meta.version = helper.getInt("version");
        meta.size = helper.getLong("size");
        meta.childrenNum = helper.getLong("children_num");
        meta.directoryNum = helper.getLong("directory_num");
        meta.creator = helper.getString("creator");
        meta.modifier = helper.getString("modifier");
        meta.lastUpdater = helper.getString("last_updater");
        meta.domain = helper.getInt("domain");
        meta.commentNum = helper.getInt("comments_num");
        meta.deleted = helper.getBoolean("is_deleted");
        meta.dirty = helper.getBoolean("is_dirty");
        meta.downloaded = helper.getBoolean("is_downloaded");
        meta.transmitId = helper.getString("transmit_id");
        return meta;
    }

    /**
     * A server answer as a published, not yet downloaded meta.
     */
    public static TeamFileMeta fromResInfo(FileMetaResInfo res) {
        TeamFileMeta meta = new TeamFileMeta();
        meta.fileId = res.getFileId();
        meta.groupId = res.getGroupId();
        meta.parentId = res.getParentId();
        meta.name = res.getName();
        meta.dir = res.isDir();
        meta.createTime = res.getCreateTime();
        meta.modifyTime = res.getModifyTime();
        meta.lastUpdateTime = res.getLastUpdateTime();
        meta.version = res.getVersion();
        meta.size = res.getSize();
        meta.childrenNum = res.getChildrenNum();
        meta.directoryNum = res.getDirectoryNum();
        meta.creator = res.getCreator();
        meta.modifier = res.getModifier();
        meta.lastUpdater = res.getLastUpdater();
        meta.domain = res.getDomain();
        meta.commentNum = res.getCommentNum();
        meta.deleted = res.isDeleted();
        meta.transmitId = res.getTransmitId();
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
        if (parentId != 0) {
            path.append(name);
            if (dir) {
                path.append('/');
            }
            long pid = parentId;
            while (pid != 0) {
                TeamFileMeta parent = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(pid);
                if (parent == null || parent.getParentId() == 0) {
                    break;
                }
                path.insert(0, parent.getName() + "/");
                pid = parent.getParentId();
            }
        }
        path.insert(0, groupId + "/");
        return path.toString();
    }

    /**
     * Where this entry is kept on this device.
     */
    public String getAbsolutePath() {
        return TeamFileLocalCache.getTeamFileLocalCache().getAbsolutePath(genRelativePath());
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getChildrenNum() {
        return childrenNum;
    }

    public void setChildrenNum(long childrenNum) {
        this.childrenNum = childrenNum;
    }

    public long getDirectoryNum() {
        return directoryNum;
    }

    public void setDirectoryNum(long directoryNum) {
        this.directoryNum = directoryNum;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getLastUpdater() {
        return lastUpdater;
    }

    public void setLastUpdater(String lastUpdater) {
        this.lastUpdater = lastUpdater;
    }

    public int getDomain() {
        return domain;
    }

    public void setDomain(int domain) {
        this.domain = domain;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

    @Override
    public String toString() {
        return "TeamFileMeta{fileId=" + fileId + ", groupId=" + groupId + ", parentId=" + parentId + ", name=" + name
                + ", dir=" + dir + ", version=" + version + ", dirty=" + dirty + "}";
    }
}

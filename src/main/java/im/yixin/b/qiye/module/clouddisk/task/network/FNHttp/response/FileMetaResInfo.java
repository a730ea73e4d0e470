/*
 * Serializable bean for one entry as the server describes it, filled through its setters or by a
 * parser. It has no logic, and any field that is never set keeps its Java default (0, false or
 * null). Several of its values are the same kind of value the request classes send back: fileId,
 * parentId, groupId, version, lastUpdateTime and transmitId. A client can therefore keep this
 * object and build its next create, update, delete or get request from it.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * Meta of a file or directory as the server answers it.
 */
public class FileMetaResInfo implements Serializable {

    private static final long serialVersionUID = 7664706403914569981L;

    /**
     * Id that GetFileReqInfo, DeleteFileMetaReqInfo and UpdateFileMetaReqInfo send to address this
     * entry; it is a long, like theirs.
     */
    private long fileId;
    /**
     * Team id of the group the entry lives in, the same string the requests carry as groupId.
     */
    private String groupId;
    /**
     * Id of the directory holding the entry, the kind of value FileMetaReqInfo sends as parentId
     * when creating or moving an entry.
     */
    private long parentId;
    private String name;
    /**
     * True for a directory, matching the flag CreateFileMetaReqInfo sends.
     */
    private boolean dir;
    private long createTime;
    private long modifyTime;
    /**
     * The change time a client passes back as DeleteFileMetaReqInfo.lastUpdateTime; when the
     * server holds a newer one, the delete is refused with 20113.
     */
    private long lastUpdateTime;
    /**
     * The kind of number a client keeps as UpdateFileMetaReqInfo.localVersion or asks for in
     * GetFileReqInfo.version.
     */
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
    /**
     * Links the entry to its uploaded content: the id StartUploadFileResInfo returns and
     * FileMetaReqInfo sends.
     */
    private String transmitId;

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

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }
}

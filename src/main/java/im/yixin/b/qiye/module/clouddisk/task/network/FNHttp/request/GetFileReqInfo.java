/*
 * Plain serializable holder of the three values that pick one file version: the group, the file id
 * within it and the version number. Until set, these are null, 0 and 0.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for the meta of one version of a file.
 */
public class GetFileReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 6520214180449040257L;

    private String groupId;
    private long fileId;
    /**
     * An int, while the file id is a long.
     */
    private int version;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

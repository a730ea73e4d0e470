package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Deletes an entry. lastUpdateTime is the change time the client last saw; a newer one on the server gives error 20113.
 */
public class DeleteFileMetaReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 7423942805506736313L;

    private String groupId;
    private long fileId;
    private long lastUpdateTime;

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

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}

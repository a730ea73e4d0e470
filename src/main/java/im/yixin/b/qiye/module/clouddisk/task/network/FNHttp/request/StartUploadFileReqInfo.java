package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Starts an upload of fileSize bytes into a group; the answer carries the transmit id.
 */
public class StartUploadFileReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 8261732999142224728L;

    private String groupId;
    private long fileSize;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}

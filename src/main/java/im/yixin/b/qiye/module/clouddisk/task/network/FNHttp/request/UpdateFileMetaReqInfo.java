package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

/**
 * Renames or moves an entry. localVersion is the version the client last saw.
 */
public class UpdateFileMetaReqInfo extends FileMetaReqInfo {

    private static final long serialVersionUID = 1616699564374233725L;

    private long fileId;
    private int localVersion;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }
}

/*
 * Answer to StartUploadFileReqInfo. The transmitId it carries is what FileMetaReqInfo later sends
 * to tie a created or updated entry to the uploaded content.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * Transmit id the server gives a new upload.
 */
public class StartUploadFileResInfo implements Serializable {

    private static final long serialVersionUID = 3835359449238556877L;

    private String transmitId;

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }
}

package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Request of SyncFileTrans: whole-group file sync, with only the business key of every cloud-disk request.
 */
public class SyncFileReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 8575752747331039000L;
}

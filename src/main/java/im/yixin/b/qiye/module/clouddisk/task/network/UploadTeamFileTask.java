/*
 * Uploads a local team file as an octet-stream POST with group, transmit and ticket parameters.
 * The file is found through the metadata's absolute path and handed to the base request through
 * getTargetFile. An optional batch id can be sent, and progress goes to the given listener.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import com.squareup.okhttp.Request;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FilePostHttpRequest;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;

import java.io.File;

/**
 * 文件上传对应接口
 *
 */
public class UploadTeamFileTask extends FilePostHttpRequest<String> {

    private static final String NAME_TICKET_GROUP_ID = "x_groupId";

    private static final String NAME_TICKET_USER_ID = "x_userId";

    private static final String NAME_TICKET_TICKET = "x_ticket";

    private static final String NAME_BATCH_ID = "batchId";

    private static final String NAME_GROUP_ID = "groupId";

    private static final String NAME_TRANSMIT_ID = "transmitId";

    private static final String NAME_KEY_FROM = "keyfrom";

    /**
     * Protected so the range subclass can compute its headers from the file's length.
     */
    protected File mFile;

    /**
     * Used for single uploads and sends no batch id.
     */
    public UploadTeamFileTask(TeamFileMeta tfm, String userId, String ticket, UploadListener listener) {
        super(CloudDiskConstants.APIS.BASE_PATH_FILE_UPLOAD, CloudDiskConstants.METHOD.METHOD_UPLOAD,

                NAME_GROUP_ID, tfm.getGroupId(),
                NAME_TRANSMIT_ID, tfm.getTransmitId(),
                NAME_TICKET_GROUP_ID, tfm.getGroupId(),
                NAME_TICKET_USER_ID, userId,
                NAME_TICKET_TICKET, ticket,
                NAME_KEY_FROM, CloudDiskUtils.getKeyFrom());
        String absPath = tfm.getAbsolutePath();
        mFile = new File(absPath);
        mListener = listener;
    }

    /**
     * Same as the constructor above, but adds a batch id parameter.
     */
    public UploadTeamFileTask(TeamFileMeta tfm, String userId, String ticket, long batchId, UploadListener listener) {
        super(CloudDiskConstants.APIS.BASE_PATH_FILE_UPLOAD, CloudDiskConstants.METHOD.METHOD_UPLOAD,

                NAME_GROUP_ID, tfm.getGroupId(),
                NAME_TRANSMIT_ID, tfm.getTransmitId(),
                NAME_TICKET_GROUP_ID, tfm.getGroupId(),
                NAME_TICKET_USER_ID, userId,
                NAME_TICKET_TICKET, ticket,
                NAME_BATCH_ID, batchId,
                NAME_KEY_FROM, CloudDiskUtils.getKeyFrom());
        String absPath = tfm.getAbsolutePath();
        mFile = new File(absPath);
        // The listener is stored in a field of the base class.
        mListener = listener;
    }

    @Override
    protected File getTargetFile() {
        return mFile;
    }

    /**
     * Sets Content-Length to the whole file size. Subclasses call this first and may then replace
     * the value with header(), as the range upload does.
     */
    @Override
    protected void appendRequestHeader(Request.Builder builder) {
        super.appendRequestHeader(builder);
        builder.header(CloudDiskConstants.APIS.CONTENT_TYPE, "application/octet-stream");
        builder.header(CloudDiskConstants.APIS.CONTENT_LENGTH, String.valueOf(mFile.length()));
    }
}

/*
 * Resumes an upload from a byte offset. It adds Content-Range and Content-Length headers
 * describing the remaining part of the file and reports the resume offset to the base request.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import com.squareup.okhttp.Request;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

public class UploadTeamFileRangeTask extends UploadTeamFileTask {

    private long mStartPoint;

    public UploadTeamFileRangeTask(TeamFileMeta tfm, String userId, String ticket, UploadListener listener, long startPoint) {
        super(tfm, userId, ticket, listener);
        // The value passed in is treated as the last byte already sent, so sending starts one byte
        // after it.
        mStartPoint = startPoint + 1;
    }

    @Override
    protected void appendRequestHeader(Request.Builder builder) {
        super.appendRequestHeader(builder);
        // For a 1000-byte file and a startPoint of 399, this sends "bytes 400-999/1000" and a
        // Content-Length of 600. Because OkHttp's header() replaces a value, this overrides the
        // full length set by the parent.
        builder.header(CloudDiskConstants.APIS.CONTENT_RANGE,
                "bytes " + mStartPoint + "-" + (mFile.length() - 1) + "/" + mFile.length());
        builder.header(CloudDiskConstants.APIS.CONTENT_LENGTH,
                String.valueOf(mFile.length() - mStartPoint));
    }

    @Override
    protected long getStartPoint() {
        return mStartPoint;
    }
}

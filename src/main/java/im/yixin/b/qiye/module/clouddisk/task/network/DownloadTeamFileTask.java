/*
 * Downloads one team file with a form POST and streams the body into a temporary file next to the
 * target path, then renames it into place. When the temporary file already exists, a Range header
 * asks the server to resume after its current length. While copying, the task checks for
 * cancellation, publishes throttled progress, and on success marks the metadata as downloaded and
 * stores it in the local database. Any failure deletes the temporary file and is rethrown as a
 * DownloadFileException.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.exceptions.DownloadFileException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FormPostHttpRequest;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载文件对应接口
 *
 */
public class DownloadTeamFileTask extends FormPostHttpRequest<File> {

    private static final String NAME_FILE_ID = "fileId";

    private static final String NAME_GROUP_ID = "groupId";

    private static final String NAME_VERSION = "version";

    private static final String NAME_TICKET_USER_ID = "x_userId";

    private static final String NAME_TICKET_TICKET = "x_ticket";

    private static final String NAME_KEY_FROM = "keyfrom";

    private static final String NAME_TICKET_GROUP_ID = "x_groupId";

    /**
     * Minimum gain in percentage points between two published progress values.
     */
    private static final int PROGRESS_UPDATE_STEP = 5;

    /**
     * Minimum time in milliseconds between two published progress values.
     */
    private static final long PROGRESS_UPDATE_INTERVAL_MS = 1000;

    private static final long DEFAULT_CONTENT_LENGTH = 1024L;

    protected int mNextProgress;

    protected int mLastProgress;

    private File mOutFile;

    private TeamFileMeta mFileMeta;

    private String mPath;

    /**
     * Starting at -1000 makes the time condition (now >= -1000 + 1000) true for the first chunk.
     */
    private long mLastUpdateTime = -1000;

    private long mLength = -1;

    public DownloadTeamFileTask(TeamFileMeta tfm, String userId, String ticket) {
        super(CloudDiskConstants.APIS.BASE_PATH_FILE_DOWNLOAD,
                CloudDiskConstants.METHOD.METHOD_DOWNLOAD,
                NAME_GROUP_ID, tfm.getGroupId(),
                NAME_FILE_ID, tfm.getFileId(),
                NAME_VERSION, tfm.getVersion(),
                NAME_TICKET_GROUP_ID, tfm.getGroupId(),
                NAME_TICKET_USER_ID, userId,
                NAME_TICKET_TICKET, ticket,
                NAME_KEY_FROM, CloudDiskUtils.getKeyFrom());
        // Starting at -5 lets a first progress of 0 pass the step check, because 0 >= -5 + 5.
        mLastProgress = -PROGRESS_UPDATE_STEP;
        mFileMeta = tfm;
        mPath = tfm.getAbsolutePath();
        newOutFile();

    }

    /**
     * 建立新的本地文件对象
     */
    protected void newOutFile() {
        // The current time in the name gives each new task a different temporary file, so a fresh
        // task only resumes if this file already exists.
        mOutFile = new File(mPath + System.currentTimeMillis() + ".tmp");
    }

    @Override
    protected void appendRequestHeader(Request.Builder builder) {
        super.appendRequestHeader(builder);
        // Resumes from the bytes already on disk; for example, a 4096-byte temporary file sends
        // "bytes=4096-".
        if (mOutFile.exists()) {
            builder.header("Range", "bytes=" + mOutFile.length() + "-");
        }
    }

    @Override
    protected boolean needGzip() {
        // Disabled so the body arrives as raw file bytes, which are written to disk unchanged.
        return false;
    }

    @Override
    protected File handleResponse(Response response) throws Exception {
        try {
            // If creation fails, the error is only logged (with a toast for over-long names); the
            // FileOutputStream below then fails, and the outer catch turns that into a
            // DownloadFileException.
            if (!mOutFile.exists()) {
                try {
                    TeamFileUtil.createNewFile(mOutFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (e.getMessage().contains("File name too long")) {
                        CloudDiskUtils.showShortToastInThread(R.string.download_failed_file_name_too_long);

                    }
                }
            }
            mLength = response.body().contentLength();
            // With an unknown length 1024 is assumed only to keep the division defined; progress
            // is then not published.
            final boolean lengthKnown = mLength >= 0;
            if (mLength < 0) {
                mLength = DEFAULT_CONTENT_LENGTH;
            }
            // Opened in append mode, so resumed bytes are added after the ones already saved.
            FileOutputStream os = new FileOutputStream(mOutFile, true);
            InputStream input = response.body().byteStream();

            try {
                byte[] buffer = new byte[2048];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    // Cancellation is checked after every 2048-byte chunk; the partial file is
                    // deleted and null is returned instead of a file.
                    if (isCancelled()) {
                        TeamFileUtil.deleteFile(mOutFile);
                        return null;
                    }
                    // Progress is the file size on disk as a percentage of the content length;
                    // 1000 of 2000 bytes gives 50.
                    mNextProgress = (int) ((100 * mOutFile.length()) / mLength);

                    // Publishes when progress has grown by at least 5 points and a second has
                    // passed, or when it reaches 100. With the last value at 40, a value of 44 is
                    // skipped, while 45 after 1.2 s is published.
                    if (lengthKnown && (((mNextProgress >= mLastProgress + PROGRESS_UPDATE_STEP) &&
                            (System.currentTimeMillis() >= mLastUpdateTime + PROGRESS_UPDATE_INTERVAL_MS))
                            || (mNextProgress >= 100))) {
                        publishProgress(mNextProgress);
                        mLastProgress = mNextProgress;
                        mLastUpdateTime = System.currentTimeMillis();
                    }
                }
            } finally {
                os.close();
                input.close();
            }
            // Renaming to the real path only after the stream has closed keeps a partial download
            // from ever appearing under the final name.
            File outputFile = new File(mPath);
            if (!mOutFile.renameTo(outputFile)) {
                throw new IOException("Rename of temp file failed.");
            }
            // Only reached after a complete copy and a successful rename, so the downloaded flag
            // is never stored for a partial file.
            mFileMeta.setDownloaded(true);
            AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(mFileMeta);
            return outputFile;

        } catch (Exception e) {
            e.printStackTrace();
            TeamFileUtil.deleteFile(mOutFile);
            throw new DownloadFileException("Download file failed.", mFileMeta.getName(), String.valueOf(mFileMeta.getFileId()));
        }
    }
}

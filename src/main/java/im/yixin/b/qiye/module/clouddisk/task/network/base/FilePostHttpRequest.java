/*
 * Uploads a file as the raw body of a POST: getRequestBody wraps the subclass's getTargetFile,
 * getMimeType and getStartPoint in a FileRequestBody, and mListener receives byte counts as they
 * are written. With no file to send the request cancels itself. The constructors build the URL
 * from prefix, API name, method name and args, and also keep args in mArgs.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import com.squareup.okhttp.RequestBody;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.task.network.UploadListener;
import im.yixin.b.qiye.module.clouddisk.util.network.NetworkUtils;

import java.io.File;

/**
 * Post http请求，以文件内容作为请求体上传。
 * 
 * {@link #FilePostHttpRequest(String, String, Object[])} post参数，格式为<key,value| key,
 * value| ...>
 *
 * {@link #getTargetFile()} 获取上传文件。 {@link #getMimeType()} 设置上传文件的mimeTypes，默认
 * 位{@link #MIME_BINARY}
 */
@SuppressWarnings("rawtypes")
public abstract class FilePostHttpRequest<T> extends PostHttpRequest<T> {
    private static final String TAG = FilePostHttpRequest.class.getSimpleName();

    /** 任务上传listener */
    protected UploadListener mListener;

    public FilePostHttpRequest(String requestURL) {
        this(requestURL, true);
    }

    public FilePostHttpRequest(String requestURL, boolean isNeedLogin) {
        super(requestURL, isNeedLogin);
    }

    public FilePostHttpRequest(String requestURL, Object[] args, boolean isNeedLogin) {
        this(requestURL, isNeedLogin);
        // Args are stored after chaining, so they stay in mArgs for getExtraParams.
        mArgs = args;
    }

    public FilePostHttpRequest(String apiName, String methodName, Object... args) {
        this(apiName, methodName, args, true);
    }

    public FilePostHttpRequest(String apiName, String methodName, Object[] args, boolean isNeedLogin) {
        // Uses CloudDiskConstants.APIS.PATH_PREFIX as the prefix.
        this(CloudDiskConstants.APIS.PATH_PREFIX, apiName, methodName, args, isNeedLogin);
    }

    public FilePostHttpRequest(String apiPrefix, String apiName, String methodName, Object[] args,
            boolean isNeedLogin) {
        // Unlike FormPostHttpRequest, args go into the URL as well as mArgs, since the body holds
        // only file bytes.
        this(NetworkUtils.constructRequestUrl(apiPrefix + apiName, methodName, args), args, isNeedLogin);
    }

    @Override
    protected RequestBody getRequestBody() {
        File targetFile = getTargetFile();
        // A null file cancels without logging; a missing file goes through onTargetFileNoExist,
        // which logs and cancels by default. Either way the cancel flag is set and null is
        // returned as the body.
        if (targetFile != null) {
            if (!targetFile.exists()) {
                onTargetFileNoExist();
                return null;
            } else {
                // A start point above zero resumes an upload by skipping that many bytes of the
                // file.
                return new FileRequestBody(targetFile, getMimeType(), getStartPoint(), mListener);
            }
        } else {
            cancel();
            return null;
        }
    }

    /**
     * 上传文件不存在时取消请求
     */
    protected void onTargetFileNoExist() {
        LogUtil.logWarnMessage(TAG, "Target file not exixt.");
        cancel();
    }

    /**
     * 上传文件的MIMETYPE，默认为二进制文件
     * 
     * @return
     */
    protected String getMimeType() {
        return MIME_BINARY;
    }

    /** 开始上传点 */
    protected long getStartPoint() {
        // Zero sends the whole file.
        return 0;
    }

    /** 上传文件 */
    protected File getTargetFile() {
        // The default null makes every request cancel itself, so subclasses must override this to
        // upload anything.
        return null;
    }

    @Override
    protected void onSucceed(T info) {
    }

    @Override
    protected void onFailed(Exception exception) {
    }
}

/*
 * Shared base for the POST requests: every request is sent as a POST with a body supplied by the
 * subclass, and signing headers are added to it. It also turns the args array into form parameters
 * for subclasses that use them. appendRequestHeader is called last in
 * BaseHttpsRequest.createRequest, so the signature is computed after the URL, cookie, body and
 * other headers are set.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import android.content.ContentValues;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.util.UuidUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.util.network.NetworkUtils;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;

/**
 * Post http请求基类。
 * 
 * {@link #PostHttpRequest(String, String, Object[])} post参数，格式为<key,value| key,
 * value| ...>
 */
@SuppressWarnings("rawtypes")
public abstract class PostHttpRequest<T> extends BaseHttpsRequest<T> {
    /** 使用到的mimetype以后可以扩展 */
    public static final String MIME_BINARY = "application/octet-stream";

    private String keyTag = UuidUtils.generateUuid();

    /** post参数列表 */
    protected Object[] mArgs = null;

    public PostHttpRequest(String requestURL) {
        this(requestURL, true);
    }

    public PostHttpRequest(String requestURL, boolean isNeedLogin) {
        super(requestURL, isNeedLogin);
    }

    public PostHttpRequest(String requestURL, Object[] args, boolean isNeedLogin) {
        this(requestURL, isNeedLogin);
        mArgs = args;
    }

    public PostHttpRequest(String apiName, String methodName, Object[] args) {
        this(apiName, methodName, args, true);
    }

    public PostHttpRequest(String apiName, String methodName, Object[] args, boolean isNeedLogin) {
        this(CloudDiskConstants.APIS.PATH_PREFIX, apiName, methodName, args, isNeedLogin);
    }

    public PostHttpRequest(String apiPrefix, String apiName, String methodName, Object[] args,
            boolean isNeedLogin) {
        // Args are passed to the URL builder and also kept in mArgs.
        this(NetworkUtils.constructRequestUrl(apiPrefix + apiName, methodName, args), args, isNeedLogin);
    }

    @Override
    protected void setTag(String tag) {
    }


    @Override
    protected void switchHttpMethod(Request.Builder httpWorker) {
        // The body comes from getRequestBody each time a request is built.
        httpWorker.post(getRequestBody());
    }

    @Override
    protected void appendRequestHeader(Request.Builder httpWorker) {
        super.appendRequestHeader(httpWorker);
        // time is milliseconds since the epoch and unique is a fresh lower-case UUID, so each
        // request gets its own sign; both are also sent as headers next to the sign they went
        // into.
        long time = System.currentTimeMillis();
        String unique = UuidUtils.generateUuid().toLowerCase();
        String sign = DigestHelper.getSign(FNHttpsPolicy.getKey(),
                String.valueOf(time), unique, httpWorker.toString());

        // An empty or missing account is sent as "0"; the uid header carries it Base64-encoded
        // from its default-charset bytes.
        String uid = TextUtils.isEmpty(UserSession.getAccount()) ? "0" : UserSession.getAccount();
        // The ua header is "AOS/" followed by the build's version string.
        String ua = "AOS/" + BuildInfo.getVersionWithBuild();
        httpWorker.header("time", String.valueOf(time));
        httpWorker.header("unique", unique);
        httpWorker.header("sign", sign);
        httpWorker.header("uid", SecretHelper.base64Encode(uid.getBytes()));
        httpWorker.header("ua", ua);
    }

    /**
     * 获取请求的requestBody
     * @return
     */
    protected abstract RequestBody getRequestBody();

    /**
     * 获取post参数列表
     * @return
     */
    protected ContentValues getExtraParams() {
        // Reads mArgs as alternating key and value, e.g. {"dir", "/a", "page", 2, "x", null} gives
        // dir=/a and page=2; a pair whose value is null is skipped, and a null or empty array
        // returns null.
        ContentValues extraPosts = null;

        if (mArgs != null && mArgs.length > 0) {
            extraPosts = new ContentValues();

            for (int i = 0; i < mArgs.length; i += 2) {
                if (mArgs[i + 1] != null) {
                    extraPosts.put(mArgs[i].toString(), mArgs[i + 1].toString());
                }
            }
        }

        return extraPosts;
    }
}

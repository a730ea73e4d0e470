/*
 * POST request whose body is a URL-encoded form built from mArgs, which getExtraParams reads as
 * key, value pairs. The URL is built from prefix, API name and method name with null in place of
 * args, so the parameters travel only in the body. onSucceed and onFailed are empty defaults for
 * subclasses to override.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import android.content.ContentValues;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.util.network.NetworkUtils;

import java.util.Set;

/**
 * Post http请求，以表单方式上传post数据。
 * 
 * {@link #FormPostHttpRequest(String, String, Object[])} post参数，格式为<key,value| key,
 * value| ...>
 */
@SuppressWarnings("rawtypes")
public abstract class FormPostHttpRequest<T> extends PostHttpRequest<T> {
    private static final String TAG = FormPostHttpRequest.class.getSimpleName();

    public FormPostHttpRequest(String requestURL) {
        this(requestURL, true);
    }

    public FormPostHttpRequest(String requestURL, boolean isNeedLogin) {
        super(requestURL, isNeedLogin);
    }

    public FormPostHttpRequest(String requestURL, Object[] args, boolean isNeedLogin) {
        this(requestURL, isNeedLogin);
        // Kept in mArgs, which getRequestBody turns into form fields.
        mArgs = args;
    }

    public FormPostHttpRequest(String apiName, String methodName, Object... args) {
        this(apiName, methodName, args, true);
    }

    public FormPostHttpRequest(String apiName, String methodName, Object[] args, boolean isNeedLogin) {
        this(CloudDiskConstants.APIS.PATH_PREFIX, apiName, methodName, args, isNeedLogin);
    }

    public FormPostHttpRequest(String apiPrefix, String apiName, String methodName, Object[] args,
            boolean isNeedLogin) {
        // Args are left out of the URL here.
        this(NetworkUtils.constructRequestUrl(apiPrefix + apiName, methodName, null), args, isNeedLogin);
    }

    @Override
    protected RequestBody getRequestBody() {
        // A new form is built each time; with no args it is empty.
        FormEncodingBuilder requestBuilder = new FormEncodingBuilder();
        setPostParams(requestBuilder);
        return requestBuilder.build();
    }


    private void setPostParams(FormEncodingBuilder requestBuilder){
        ContentValues extraParams = getExtraParams();
        // Values are added as strings; pairs with a null value were already dropped by
        // getExtraParams.
        if (extraParams != null && extraParams.size() > 0){
            Set<String> keys = extraParams.keySet();
            for(String key:keys){
                requestBuilder.add(key,extraParams.getAsString(key));
            }
        }
    }

    @Override
    protected void onSucceed(T info) {
    }

    @Override
    protected void onFailed(Exception exception) {
    }
}

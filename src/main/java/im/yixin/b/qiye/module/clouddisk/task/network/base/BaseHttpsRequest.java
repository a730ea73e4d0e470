/*
 * Runs one cloud-disk HTTPS call through OkHttp and delivers its outcome on the main thread, in
 * the style of an AsyncTask. execute() queues onPreExecute, then createRequest builds the request:
 * cookie, gzip and charset headers first, then the subclass's method and extra headers.
 * HttpsExecuter sends it, and the outcome returns through onResponse or onFailure, where
 * extractResult turns it into mResult or an exception. finish() then posts onPostExecute, which
 * picks onSucceed, onFailed or onCancelled. syncExecute runs the same steps on the caller's thread
 * without posting onPreExecute or onPostExecute, and execute may be called only once per instance.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.exceptions.NetworkNotAvailableException;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.task.IManageableTask;
import im.yixin.b.qiye.module.clouddisk.task.RequestManager;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.IOUtils;
import im.yixin.b.qiye.module.clouddisk.util.network.HttpsExecuter;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public abstract class BaseHttpsRequest<T> implements Callback, IManageableTask{
    private static final String TAG = BaseHttpsRequest.class.getSimpleName();
    /**
     * Lifecycle states: only execute() leaves INIT and finish() moves to FINISHED; syncExecute
     * never changes the state, so its no-token path posts nothing.
     */
    private static final int REQ_STATUS_INIT = 0;
    private static final int REQ_STATUS_ASYNC_RUNNING = 1;
    private static final int REQ_STATUS_FINISHED = 2;

    /**
     * Message codes the shared handler switches on to pick the callback.
     */
    private static final int MESSAGE_PRE_ASYNC_EXEC = 1;
    private static final int MESSAGE_POST_ASYNC_EXEC = 2;
    private static final int MESSAGE_POST_PROGRESS = 3;

    /**
     * Shared by every request and bound to the main looper, so each callback it dispatches runs on
     * the UI thread; the post case reads mResult when the message is handled, not when it was
     * sent.
     */
    private static Handler sHandler = new Handler(UserSession.getContext().getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            RequestMessage _msg = (RequestMessage)msg.obj;
            switch (msg.what){
                case MESSAGE_PRE_ASYNC_EXEC:
                    _msg.request.onPreExecute();
                    break;
                case MESSAGE_POST_ASYNC_EXEC:
                    _msg.request.onPostExecute(_msg.request.mResult);
                    break;
                case MESSAGE_POST_PROGRESS:
                    _msg.request.onProgressUpdate(_msg.progress);
                    break;
            }
        }
    };

    private int mRequestStatus = REQ_STATUS_INIT;
    /**
     * Starts true; only failed() sets it false, and it clears mResult at the same time.
     */
    private boolean mSucceed = true;
    private Exception mException = null;
    
    /**
     * Set by cancel(); read before sending, when a response arrives, before posting progress and
     * in onPostExecute.
     */
    protected boolean mCancelled = false;
    protected T mResult;
    protected boolean mNeedAuth = true;
    /**
     * When non-null, sent as the Cookie header instead of the session token.
     */
    protected String mCookie = null;
    private String mTag = null;
    
    protected RequestManager mManager = RequestManager.getInstance();
    
    /** 请求url */
    protected String mRequestUrl = null;
    /** HttpResponse返回码 */
    protected int mStatusCode = -1;

    /**
     * Carries the request to the static handler; progress is 0 for the pre message and 100 for the
     * post message, and only the progress case reads it.
     */
    private static class RequestMessage{
        final BaseHttpsRequest request;
        final int progress;

        public RequestMessage(BaseHttpsRequest request, int progress){
            this.request = request;
            this.progress = progress;
        }
    }

    /**
     * 构造http请求工作类
     * @param requestUrl
     * @param needAuth
     */
    public BaseHttpsRequest(String requestUrl, boolean needAuth) {
        this.mRequestUrl = requestUrl;
        this.mNeedAuth = needAuth;
    }

    /**
     * 构造http请求工作类，默认需要登录参数
     * @param requestUrl
     */
    public BaseHttpsRequest(String requestUrl) {
        this(requestUrl, true);
    }
    
    /**
     * 异步执行请求，只能执行一次
     */
    public synchronized void execute() {
        // A second call throws whether the first is still running or already finished, since the
        // status never returns to INIT.
        if (mRequestStatus != REQ_STATUS_INIT) {
            throw new IllegalStateException("The request could only be executed once.");
        }
        mRequestStatus = REQ_STATUS_ASYNC_RUNNING;
        mManager.manageTask(this);
        try{
            // The pre message is queued before any response can post its result, and the
            // main-thread handler runs them in order, so onPreExecute runs before onPostExecute.
            preExecute();
            innerRun(true);
        }catch(Exception e){
            // An exception thrown before hand-off, such as no network or a failure while building
            // the request, ends the run here, so onPostExecute still fires and reports onFailed.
            mException = e;
            failed();
            finish();
            e.printStackTrace();
        }finally {
            mManager.removeTask(this);
        }
    }

    /**
     * 同步执行请求
     * @return 失败则返回null
     */
    public T syncExecute(){
        // On failure the caller gets null and the cause stays in getException(); isSucceed() tells
        // a failed call from a successful null result.
        T result = null;
        try{
            result = innerRun(false);
        }catch(Exception e){
            mException = e;
            failed();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 执行请求
     * @param async
     * @return
     * @throws Exception
     */
    private T innerRun(boolean async) throws Exception{
        // Checked first, so nothing is built when offline; the exception is caught by execute or
        // syncExecute.
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            throw new NetworkNotAvailableException("Network not available", mRequestUrl);
        }
        // Exceptions from doRequest, including a rethrown ServerException, are printed here and
        // passed on to the caller.
        if (!mNeedAuth || !TextUtils.isEmpty(UserSession.getNimToken())){
            try {
                doRequest(async);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }else {
            // Auth is needed but there is no token, so nothing is sent. An async run finishes at
            // once as a failure, with a null result.
            failed();
            if(mRequestStatus == REQ_STATUS_ASYNC_RUNNING){
                finish();
            }
        }
        // For an async run this is not the response's result, which arrives later in onResponse.
        return mResult;
    }

    /**
     * 检查返回内容，返回获取的结果和异常
     * @param response
     * @return
     * @throws Exception
     */
    private RequestResult checkResponse(Response response) throws Exception {
        RequestResult result = new RequestResult();
        // The status code is recorded even when the response is then discarded for cancellation.
        mStatusCode = response.code();
        if (mCancelled) {
            // The unread body is closed here, and returning null tells extractResult that the call
            // was cancelled.
            response.body().close();
            return null;
        }
        // Any 2xx code, e.g. 200 or 204, is parsed as a result; every other code, e.g. 401 or 500,
        // has its body turned into an exception.
        if (200 <= mStatusCode
                && mStatusCode < 300) {
            LogUtil.logVerbose(TAG, "HttpRequest success");
            result.result = handleResponse(response);
        } else {
            result.e = extractException(response);
        }
        return result;
    }

    /**
     * 处理响应结果
     * @param response
     * @return
     * @throws Exception
     */
    protected T handleResponse(Response response) throws Exception {
        // The stream is closed in finally even when parsing throws.
        InputStream inputStream = getResponseAsInputStream(response);
        T result;
        try {
            result = handleResponse(inputStream);
        } finally {
            inputStream.close();
        }
        return result;
    }

    /**
     * 处理响应结果
     * @param inputStream
     * @return
     * @throws Exception
     */
    protected T handleResponse(InputStream inputStream) throws Exception {
        // The whole body is read into memory and decoded as UTF-8 whatever charset the response
        // declares.
        byte[] data = IOUtils.toByteArray(inputStream);
        String responseString = new String(data, "utf-8");
        LogUtil.logInfo(TAG, "HttpRequest Get response->" + responseString);
        return handleResponse(responseString);
    }

    /**
     * Subclasses override this to parse the text; the default null result still counts as success
     * and reaches onSucceed.
     */
    protected T handleResponse(String resultStr) throws Exception {
        return null;
    }

    /**
     * 错误类型
     * @param response
     * @return
     * @throws IOException
     */
    private Exception extractException(Response response) throws IOException {
        Exception exception;

        InputStream inputStream = getResponseAsInputStream(response);
        String errText;
        try {
            errText = IOUtils.toString(inputStream);
        } finally {
            inputStream.close();
        }
        L.i(this, "errorInfo: " + errText);
        // A plain Exception holding the body text is the fallback; it is replaced only if the text
        // parses as ServerException JSON, and a parse failure is just logged.
        exception = new Exception(errText);

        try {
            exception = ServerException.fromJsonString(errText);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, "extractException() failed, error: " + e.toString());
        }

        return exception;
    }

    /**
     * 是否需要gzip编码
     *
     * @return
     */
    protected boolean needGzip() {
        // Subclasses return false to stop asking for gzip; a response marked gzip is still
        // unwrapped by getResponseAsInputStream.
        return true;
    }

    /**
     * 压缩的response
     * @param response
     * @return
     * @throws IOException
     */
    protected InputStream getResponseAsInputStream(Response response) throws IOException {
        InputStream inputStream;
        inputStream = response.body().byteStream();

        String contentEncoding = response.header("Content-Encoding");
        // Only a Content-Encoding of gzip, in any letter case, is unwrapped; any other encoding
        // passes through as raw bytes.
        if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
            inputStream = new GZIPInputStream(inputStream);
        }
        return inputStream;
    }
    /**
     * 处理请求结果
     * @param async
     * @throws Exception
     */
    private void doRequest(boolean async) throws Exception {
        Response response = executeHttpRequest(async);
        // An async call returns null here and is handled later through onResponse or onFailure.
        if (!async && response != null) {
            extractResult(response);
        }
    }

    /**
     * 获取http结果
     * @param async
     * @return
     * @throws IOException
     */
    private Response executeHttpRequest(boolean async) throws IOException {
        Request httpRequest;

        httpRequest = createRequest(mRequestUrl);

        // Checked after building, so a cancel raised while building, for example by a body that
        // finds no file, stops the send.
        if (mCancelled) {
            return null;
        }

        LogUtil.logVerbose(TAG, "HttpRequest url: " + mRequestUrl);

        if (async) {
            // This object is the OkHttp Callback for the call.
            HttpsExecuter.asyncExecute(httpRequest, this);
            return null;
        } else {
            return HttpsExecuter.syncExecute(httpRequest);
        }
    }

    /**
     * 处理网络请求结果
     * @param response
     * @throws Exception
     */
    private void extractResult(Response response) throws Exception {
        RequestResult requestResult = checkResponse(response);

        if (requestResult == null) {
            // 请求已取消
            mResult = null;
            return;
        }

        if (requestResult.e == null) {
            mResult = requestResult.result;
            return;
        }

        // Only a ServerException whose error equals AUTHENTICATION_FAILURE gets past the check
        // below; every other error, including a plain Exception from a non-JSON body, is rethrown.
        ServerException serverException = null;
        if (requestResult.e instanceof ServerException) {
            serverException = (ServerException) requestResult.e;
        }

        // Server error 207 is not thrown. mResult keeps its earlier value and the request still
        // counts as succeeded.
        if (serverException == null
                || serverException.getError() != CloudDiskConstants.HTTP_RES_CODE.AUTHENTICATION_FAILURE) {
            throw requestResult.e; // rethrow error
        }
    }

    /**
     * 构造http请求
     * @param url
     * @return
     */
    private Request createRequest(String url){
        L.d(this, "request url:" + url);

        // appendRequestHeader runs last, after the method and body, so subclass headers are
        // computed once everything else is on the builder.
        Request.Builder httpRequest = new Request.Builder();
        httpRequest.url(url);

        if (mNeedAuth) {
            addLoginCookie(httpRequest);
        }

        if (needGzip()) {
            httpRequest.header("Accept-Encoding", "gzip");
        }

        httpRequest.header("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");

        switchHttpMethod(httpRequest);
        appendRequestHeader(httpRequest);
        return httpRequest.build();
    }

    /**
     * 添加cookie
     * @param httpRequest
     */
    private void addLoginCookie(Request.Builder httpRequest) {
        // A null mCookie falls back to the session token, and the chosen string is the whole
        // Cookie header value.
        String cookie = (mCookie == null ? UserSession.getNimToken() : mCookie);
        httpRequest.header("Cookie", cookie);
    }

    public boolean isCancelled() {
        return mCancelled;
    }
    
    public boolean isSucceed() {
        return mSucceed;
    }

    public Exception getException() {
        return mException;
    }

    @Override
    public boolean stop() {
        // The flag is raised first so a response already on its way is discarded, then
        // HttpsExecuter is asked to cancel calls under mTag.
        cancel();
        HttpsExecuter.cancel(mTag);
        return true;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // Transport failure of an async call; the stored exception reaches onFailed through finish
        // unless the request was cancelled.
        mException = e;
        failed();
        finish();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Any exception while reading or parsing becomes a failure, and finish runs on every path
        // so the result is always posted.
        try {
            extractResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
            failed();
        }
        finish();
    }

    /**
     * http请求取消，供子类调用。
     */
    public void cancel() {
        // Only raises a flag: work under way notices it at its next check, and onPostExecute then
        // calls onCancelled instead of onSucceed or onFailed.
        mCancelled = true;
    }
    
    private void failed() {
        // Clearing mResult keeps a partial result from reaching onPostExecute.
        mResult = null;
        mSucceed = false;
    }

    private void finish() {
        // A second call to finish posts nothing, so onPostExecute is queued once per async run.
        if (mRequestStatus != REQ_STATUS_FINISHED){
            postExecute();
        }
        mRequestStatus = REQ_STATUS_FINISHED;
    }

    /**
     * 请求开始时发送消息到主线程
     */
    private void preExecute(){
        // Queued before the request is sent, so the handler runs onPreExecute before the post
        // message.
        sHandler.obtainMessage(MESSAGE_PRE_ASYNC_EXEC, new RequestMessage(this, 0)).sendToTarget();
    }

    /**
     * 请求开始时调用，该方法在主线程中执行
     */
    protected void onPreExecute(){}

    /**
     * 请求完成时发送消息到主线程
     */
    private void postExecute(){
        sHandler.obtainMessage(MESSAGE_POST_ASYNC_EXEC, new RequestMessage(this, 100)).sendToTarget();
    }

    /**
     * 请求结果处理，该方法在主线程中执行
     * @param result
     */
    protected void onPostExecute(T result) {
        // Cancellation wins over the outcome; success needs mSucceed and no stored exception, so
        // an authentication-failure ServerException let through by extractResult still ends in
        // onSucceed.
        if (mCancelled) {
            onCancelled();
            return;
        }

        if (mSucceed && mException == null) {
            onSucceed(result);
        } else {
            onFailed(mException);
        }
    }

    /**
     * 请求进度更新，该方法在主线程中执行
     * @param progress
     */
    protected void onProgressUpdate(int progress) {
    }

    /**
     * 发布请求进度更新，进度在主线程中回调
     * @param progress
     */
    protected void publishProgress(int progress) {
        // Progress published after cancel is dropped; otherwise it reaches onProgressUpdate on the
        // main thread.
        if (!mCancelled){
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new RequestMessage(this, progress)).sendToTarget();
        }
    }

    /**
     * 请求被用户取消, 该方法在主线程中执行，该方法被调用后不会调用onSucceed和onFailed
     */
    protected void onCancelled() {
    }

    /**
     * 请求结果成功时被调用，该方法在主线程中执行
     * @param info
     */
    protected abstract void onSucceed(T info);

    /**
     * 请求结果失败时被调用，exception中封装了错误数据
     * @param exception
     */
    protected abstract void onFailed(Exception exception);

    /**
     * 设置网络请求的TAG
     * @param tag
     */
    protected abstract void setTag(String tag);

    /**
     * 根据是否是get或post请求去设置相应的请求方式
     */
    protected abstract void switchHttpMethod(Request.Builder httpRequest);

    /**
     * 初始化请求中需要添加的HEADER
     * @param httpWorker
     */
    protected void appendRequestHeader(Request.Builder httpWorker) {
    }

    /**
     * Non-static so it can hold a T; a 2xx response fills result and any other status fills e.
     */
    private class RequestResult {
        /**结果*/
        T result = null;
        /**错误*/
        Exception e = null;
    }

}

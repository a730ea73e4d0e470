/*
 * Runs an HttpTask's POST synchronously through OkHttpUtil: run builds the body from the trans,
 * posts it with the trans key and built headers, checks the status and the response signature, and
 * gives a non-empty body to the trans to parse. Each failure sets an error code on the task and
 * calls submit, and the finally block submits again and cancels the OkHttp call by the trans key.
 * Cancellation is checked between steps. doRun is empty, so the work happens only through run.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.exception.CheckedException;
import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpsOKFoPostSyncTask extends HttpTask {

    public HttpsOKFoPostSyncTask(FNHttpsTrans trans) {
        super(trans);
    }

    public HttpTask run() {
        // A task cancelled before it starts returns without submitting.
        if (getIsCancel())
            return this;

        FNHttpsTrans _trans = (FNHttpsTrans) trans;
        URL url = _trans.getURL();
        // Returns before the try block, so this path submits once and the finally block does not
        // run.
        if (url == null) {
            LogUtil.logBase("HttpsOKForPostTask::url == null");
            setError(AppHttpResCode.UNKNOWN_URL);
            submit();
            return this;
        }

        if (getIsCancel())
            return this;

        try {
            String reqbody = _trans.buildRequstBody();
            // An empty request body is not sent and ends with error -1.
            if (!TextUtils.isEmpty(reqbody)) {

                OkHttpUtil.OkResponse response = dlPost(url, reqbody, _trans.getKey(),
                        _trans.getReqHeader().buildHeaders(_trans.getPropertys()));

                String body = response.body;

                // Any status other than 200 becomes the error code, for example a 500 reply gives
                // setError(500).
                if (response.code != 200) {
                    setError(response.code);
                    submit();
                    return this;
                }

                // The response signature is checked against the request header before the body is
                // trusted for parsing.
                if (!FNHttpsPolicy.checkSign(response.headers, body, _trans.getReqHeader())) {
                    setError(AppHttpResCode.ERROR_AUTH);
                    submit();
                    return this;
                }

                // Returning here still runs the finally block, so submit is called even though the
                // body is not parsed.
                if (getIsCancel())
                    return this;

                if (TextUtils.isEmpty(body)) {
                    setError(-1);
                    submit();
                    return this;
                }

                _trans.buildResposeBody(body);

            } else {
                setError(-1);
                submit();
            }

        } catch (ChainedException e) {
            LogUtil.logBase("HttpsOKForPostTask::ConnetHostException：：" + e.getMessage());
            e.printStackTrace();
            // Connection failures default to HTTP_NET_FAIL and are narrowed to SYSTEM_TIMEOUT when
            // the cause is a SocketTimeoutException.
            setError(AppHttpResCode.HTTP_NET_FAIL);

            if (e.getCause() instanceof SocketTimeoutException) {
                setError(AppHttpResCode.SYSTEM_TIMEOUT);
            }

        } catch (AuthException e) {
            LogUtil.logBase("HttpsOKForPostTask::NetDatasFormatException：：" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_DATA_FORMAT_FAIL);

        } catch (CheckedException e) {
            LogUtil.logBase("HttpsOKForPostTask::CommonException：：" + e.getMessage());
            setError(-106);

        } finally {
            // Runs after every return inside the try, so the error paths above reach submit a
            // second time.
            submit();
            cancelConnection();
        }
        return this;
    }

    @Override
    public void cancel() {
        setIsCancel(true);
        cancelConnection();
    }

    @Override
    public void doRun() {
    }

    private void cancelConnection() {
        // The trans key is the handle OkHttpUtil uses to find and cancel the request.
        OkHttpUtil.cancel(trans.getKey());
    }

    private OkHttpUtil.OkResponse dlPost(final URL url, final String reqbody, final String key, Headers headers)
            throws ChainedException, CheckedException {
        return OkHttpUtil.post(url, reqbody, key, headers);
    }
}

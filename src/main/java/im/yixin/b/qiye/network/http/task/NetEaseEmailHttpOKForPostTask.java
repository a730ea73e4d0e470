/*
 * Runs a POST for a NetEaseEmailHttpTrans through OkHttpUtil, tagging the call with the trans key
 * so that it can be cancelled. The trans builds both the body and the headers itself. Statuses 200
 * and 202 are both accepted, and a non-empty body is then passed to buildResposeBody. Any other
 * status becomes the result code, and an empty body becomes -1. A timeout cause is reported as
 * SYSTEM_TIMEOUT. Results go through submit(), not submitForBg, so failures are never stored for a
 * resend. The finally block submits and cancels the tagged call on every exit from the try block.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.CheckedException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.net.SocketTimeoutException;
import java.net.URL;

public class NetEaseEmailHttpOKForPostTask extends HttpTask {

    public NetEaseEmailHttpOKForPostTask(final NetEaseEmailHttpTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {
        if (getIsCancel()) {
            return;
        }
        NetEaseEmailHttpTrans httpstrans = (NetEaseEmailHttpTrans) this.trans;
        URL url = httpstrans.getURL();
        // Returns before the try block, so the finally block does not run and this submit is the
        // only one made.
        if (url == null) {
            setError(AppHttpResCode.UNKNOWN_URL);
            this.submit();
            return;
        }
        if (getIsCancel()) {
            return;
        }
        try {
            String reqBody = httpstrans.buildRequstBody();
            if (!TextUtils.isEmpty(reqBody)) {
                // Headers come from the trans's own buildHeader, not from a request-header object,
                // so no signature is checked on the reply.
                OkHttpUtil.OkResponse okRes = dlPost(url, reqBody, httpstrans.getKey(), httpstrans.buildHeader());
                String dataStr = okRes.body;
                // A 202 reply counts as success along with 200. Any other status, such as 400,
                // becomes the result code.
                if ((okRes.code != 200) && (okRes.code != 202)) {
                    setError(okRes.code);
                    this.submit();
                    return;
                }
                if (getIsCancel()) {
                    return;
                }
                // Even with an accepted status, an empty body is reported as -1 and is not parsed.
                if (TextUtils.isEmpty(dataStr)) {
                    setError(-1);
                    this.submit();
                } else {
                    httpstrans.buildResposeBody(dataStr);
                }
            } else {
                setError(-1);
                this.submit();
            }

        } catch (ChainedException e) {//连接问题
            LogUtil.logBase("HttpsOKForPostTask::ConnetHostException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_NET_FAIL);
            // Overwrites the HTTP_NET_FAIL set just above, so a socket timeout is reported as
            // SYSTEM_TIMEOUT.
            if (e.getCause() instanceof SocketTimeoutException) {
                this.setError(AppHttpResCode.SYSTEM_TIMEOUT);
            }

        } catch (AuthException e) {//数据格式有问题
            LogUtil.logBase("HttpsOKForPostTask::NetDatasFormatException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_DATA_FORMAT_FAIL);
        } catch (CheckedException e) {//其他异常
            LogUtil.logBase("HttpsOKForPostTask::CommonException\uff1a\uff1a" + e.getMessage());
            setError(-106);
        } finally {
            // Runs after the explicit submits too. HttpTaskManager dispatches a registered key
            // only once, so the extra call has no effect once the result has gone out.
            this.submit();
            cancelConnection();
        }
    }

    @Override
    public void cancel() {
        setIsCancel(true);
        cancelConnection();
    }

    /**
     * Cancels by the trans key, the same tag given to OkHttpUtil.post in dlPost.
     */
    private void cancelConnection() {
        OkHttpUtil.cancel(trans.getKey());
    }

    private OkHttpUtil.OkResponse dlPost(final URL url, final String requestContent, final String taskKey, final Headers headers) throws ChainedException, CheckedException {
        return OkHttpUtil.post(url, requestContent, taskKey, headers);
    }
}

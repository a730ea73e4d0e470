/*
 * Runs a signed POST for an FNHttpsTrans through OkHttpUtil, tagging the call with the trans key
 * so that it can be cancelled by that key. The trans builds the body and its request header object
 * builds the headers. The reply must have status 200 and pass FNHttpsPolicy.checkSign against the
 * response headers, the body and the request header before the trans parses the body. Each failure
 * sets a result code and goes through submitForBg, so a failed request with background-record
 * settings may be stored for a resend. The finally block submits and cancels the tagged call on
 * every exit from the try block.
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
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpsOKForPostTask extends HttpTask {

    public HttpsOKForPostTask(final FNHttpsTrans trans) {
        super(trans);

    }

    @Override
    public void doRun() {
        if (getIsCancel()) {
            return;
        }
        // The cast is needed because the base field is typed HttpTrans, while the constructor
        // accepts only an FNHttpsTrans.
        FNHttpsTrans httpstrans = (FNHttpsTrans) this.trans;
        URL url = httpstrans.getURL();
        if (url == null) {
            LogUtil.logBase("http post url = null");
            setError(AppHttpResCode.UNKNOWN_URL);
            // Returns before the try block, so this explicit submitForBg is the only one made for
            // a missing URL.
            this.submitForBg();
            return;
        }
        if (getIsCancel()) {
            return;
        }
        try {
            // An empty or null body means nothing is sent. That case falls through to the else
            // branch, which sets code -1.
            String reqBody = httpstrans.buildRequstBody();
            if (!TextUtils.isEmpty(reqBody)) {
                // The trans key is passed as the OkHttp tag, and cancelConnection uses the same
                // key to cancel this call.
                OkHttpUtil.OkResponse okRes = dlPost(url, reqBody, httpstrans.getKey(), httpstrans.getReqHeader().buildHeaders(trans.getPropertys()));
                String dataStr = okRes.body;
                // The HTTP status itself becomes the result code. For example, a 503 reply gives
                // setError(503), and AppHttpResCode resolves the hint for 503.
                if (okRes.code != 200) {
                    LogUtil.logBase("req cmd ==" + trans.getCmd() + " & code == " + okRes.code);
                    setError(okRes.code);
                    this.submitForBg();
                    return;
                } else if (!FNHttpsPolicy.checkSign(okRes.headers, dataStr, httpstrans.getReqHeader())) {//验签
                    setError(AppHttpResCode.ERROR_AUTH);
                    this.submitForBg();
                    return;
                }
                if (getIsCancel()) {
                    return;
                }
                // A 200 reply that passes the signature check but has an empty body still counts
                // as a failure, with code -1.
                if (TextUtils.isEmpty(dataStr)){
                    setError(-1);
                    this.submitForBg();
                }else{
                    httpstrans.buildResposeBody(dataStr);
                }
            } else {
                setError(-1);
                this.submitForBg();
            }

        } catch (ChainedException e) {//连接问题
            LogUtil.logBase("http post ConnetHostException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_NET_FAIL);
            // The first setError is overwritten here, so a timeout ends with SYSTEM_TIMEOUT
            // instead of HTTP_NET_FAIL.
            if(e.getCause() instanceof SocketTimeoutException){
                this.setError(AppHttpResCode.SYSTEM_TIMEOUT);
            }
        } catch (AuthException e) {//数据格式有问题
            LogUtil.logBase("http post NetDatasFormatException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_DATA_FORMAT_FAIL);
        } catch (CheckedException e) {//其他异常
            LogUtil.logBase("http post CommonException\uff1a\uff1a" + e.getMessage());
            setError(-106);
        } finally {
            // Runs after every exit from the try block, including the explicit error paths, so
            // submitForBg can be called twice. HttpTaskManager.onSubmit dispatches a registration
            // only while its key is present.
            this.submitForBg();
            cancelConnection();
        }
    }

    @Override
    public void cancel() {
        setIsCancel(true);
        cancelConnection();
    }
    /**
     * Cancels through OkHttpUtil by tag, not through a held call object, so it works even before
     * the request has been sent.
     */
    private void cancelConnection(){
        OkHttpUtil.cancel(trans.getKey());
    }

    private OkHttpUtil.OkResponse dlPost(final URL url, final String requestContent, final String taskKey, final Headers headers) throws ChainedException, CheckedException {

        return OkHttpUtil.post(url, requestContent, taskKey, headers);

    }
}

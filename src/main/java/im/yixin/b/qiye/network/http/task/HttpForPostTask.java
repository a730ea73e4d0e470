/*
 * Runs a POST request for an HttpTrans. The trans encodes the request body, the body is sent
 * through an HttpRequester with the trans headers, and the reply is decoded back into the trans.
 * Results leave through submitForBg instead of submit, so a failed request that has a background
 * record or a retry count may be stored for a later resend instead of being reported. Exceptions
 * map to result codes as in the GET task, and every path through the try block ends in the finally
 * block, which submits and then cancels the requester.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.CheckedException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.http.HttpRequester;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

public class HttpForPostTask extends HttpTask {
    private HttpRequester connect;

    public HttpForPostTask(final HttpTrans trans) {
        super(trans);
        this.connect = new HttpRequester();
    }

    @Override
    public void doRun() {
        // Cancellation is checked here, at start, and again after resolving the URL. Both checks
        // return before the try block, so nothing is submitted.
        if (getIsCancel()) {
            return;
        }
        URL url = trans.getURL();
        // With no URL there is nothing to send, but submitForBg still runs. A request with a
        // background record can therefore be stored or dropped under its retry rules.
        if (url == null) {
            setError(AppHttpResCode.UNKNOWN_URL);
            this.submitForBg();
            return;
        }
        if (getIsCancel()) {
            return;
        }
        try {
            String reqBody = (String) trans.encode();
            // An empty or null encoded body sets code -1 and returns. The finally block still
            // calls submitForBg, so this error reaches the same handling as a network failure.
            if (TextUtils.isEmpty(reqBody)) {
                setError(-1);
                return;
            }
            // getBytes() with no argument encodes the body in the platform default charset, and
            // the server receives it in that encoding.
            String res = dlPost(url, reqBody.getBytes(), trans.getPropertys());
            if (getIsCancel()) {
                return;
            }
            Serializable resultobj = (Serializable) trans.decode(res);
            //网络结果
            trans.setResData(resultobj);
        } catch (ChainedException e) {//连接问题
            LogUtil.logBase("ConnetHostException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_NET_FAIL);
        } catch (AuthException e) {//数据格式有问题
            LogUtil.logBase("NetDatasFormatException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_DATA_FORMAT_FAIL);
        } catch (CheckedException e) {//其他异常
            LogUtil.logBase("CommonException\uff1a\uff1a" + e.getMessage());
            setError(-106);
        } finally {
            LogUtil.logBase("====http post task end===========");
            // Runs on every exit from the try block, including the returns for an empty body and
            // for cancellation, so each of those paths goes through the background-record logic.
            this.submitForBg();
            connect.cancel();
        }
    }

    @Override
    public void cancel() {
        setIsCancel(true);
        this.connect.cancel();
    }

    private String dlPost(final URL url, final byte[] body, final HashMap<String, String> header) throws ChainedException, CheckedException {
        return this.connect.post(url, body, UserSession.getContext().getApplicationContext(), header);
    }


}

/*
 * Runs a GET request for an HttpTrans on a worker thread through an HttpRequester owned by this
 * task. doRun resolves the URL, fetches the body as a string, and has the trans decode it into its
 * result data. Connection, auth and other checked exceptions each become a distinct result code on
 * the trans. On every path that enters the try block, the finally block calls submit(), which
 * passes the trans to HttpTaskManager, and then cancels the requester. cancel() sets the shared
 * cancel flag that doRun checks before and after the network call.
 */
package im.yixin.b.qiye.network.http.task;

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

public class HttpForGetTask extends HttpTask {

    private HttpRequester connect;

    public HttpForGetTask(final HttpTrans trans) {
        super(trans);
        this.connect = new HttpRequester();
    }

    @Override
    public void doRun() {
        // The start time is kept only for the two elapsed-time log lines, one before the request
        // and one after decoding.
        Long begin_time = System.currentTimeMillis();
        // A task cancelled before it starts returns here, ahead of the try block, so it submits
        // nothing at all.
        if (getIsCancel()) {
            return;
        }
        URL url = trans.getURL();
        // A null URL returns before the try block, so submit() is called here directly; the
        // finally block would not run for this path.
        if (url == null) {
            LogUtil.logVerbose("httpget", "url == null");
            setError(AppHttpResCode.UNKNOWN_URL);
            submit();
            return;
        }
        try {
            Long time = System.currentTimeMillis()-begin_time;
            LogUtil.logBase("get before time =="+time);
            String res = dlGet(url);
            LogUtil.logBase("res =="+res);
            // This return sits inside the try block, so the finally block still calls submit().
            // When the task was cancelled through HttpTaskManager, its key was already removed, so
            // onSubmit does not dispatch it.
            if (getIsCancel()) {
                return;
            }
            // decode must return a Serializable or null. Any other type throws ClassCastException,
            // which the catches below do not handle.
            Serializable resultobj = (Serializable) trans.decode(res);
            //网络结果
            trans.setResData(resultobj);
            LogUtil.logBase("res build time ==" + (System.currentTimeMillis()-begin_time));
        } catch (ChainedException e) {//连接问题
            LogUtil.logBase("ConnetHostException\uff1a\uff1a" + e.getMessage());
            setError(AppHttpResCode.HTTP_NET_FAIL);
        } catch (AuthException e) {//数据格式有问题
            LogUtil.logBase("NetDatasFormatException\uff1a\uff1a" + e.getMessage());
            setError(AppHttpResCode.HTTP_DATA_FORMAT_FAIL);
        } catch (CheckedException e) {//其他异常
            LogUtil.logBase("CommonException\uff1a\uff1a" + e.getMessage());
            setError(-106);
        } finally {
            // Submitting comes first and cancelling the requester second, so a result or error
            // code is always handed over before the connection is released.
            submit();
            connect.cancel();
        }
    }

    @Override
    public void cancel() {
        // The flag is set before cancelling the requester so that doRun, once the blocked call
        // returns, sees the cancellation and skips decoding.
        setIsCancel(true);
        this.connect.cancel();
    }

    private String dlGet(final URL url) throws ChainedException, CheckedException {
        // The requester needs an Android context and is given the application context from
        // UserSession, so it holds no reference to any shorter-lived context.
        return this.connect.get(url, UserSession.getContext().getApplicationContext());
    }
}

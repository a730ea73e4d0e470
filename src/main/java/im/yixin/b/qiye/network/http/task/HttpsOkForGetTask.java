/*
 * Runs a GET for an FNHttpsTrans through OkHttpUtil, tagging the call with the trans key so that
 * it can be cancelled by that key. Only status 200 with a non-empty body reaches buildResposeBody
 * on the trans. Any other status becomes the result code, and an empty body becomes -1. Unlike the
 * POST task, there is no signature check and no timeout remapping, and results go through submit()
 * instead of submitForBg, so nothing is kept for a resend. The finally block submits and cancels
 * the tagged call on every exit from the try block.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.CheckedException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.net.URL;

public class HttpsOkForGetTask extends HttpTask {

	public HttpsOkForGetTask(FNHttpsTrans trans) {
		super(trans);
	}

    @Override
    public void doRun() {
    	if (getIsCancel()) {
            return;
        }
        FNHttpsTrans httpstrans = (FNHttpsTrans) this.trans;
        URL url = httpstrans.getURL();
        // Returns before the try block, so this is the only submit made for a missing URL.
        if (url == null) {
            LogUtil.logBase("http get url = null");
            setError(AppHttpResCode.UNKNOWN_URL);
            this.submit();
            return;
        }
        if (getIsCancel()) {
            return;
        }
        try {
            // The trans key doubles as the OkHttp tag that cancelConnection later uses.
            OkHttpUtil.OkResponse okResponse = dlGet(url,httpstrans.getKey());
            String dataStr = okResponse.body;
            // The raw status becomes the result code. A 404 reply, for example, yields
            // setError(404).
            if(okResponse.code != 200){
               setError(okResponse.code);
                this.submit();
                return;
            }
            if (getIsCancel()) {
                return;
            }
            // The body is handed to the trans only when it is non-empty. An empty 200 reply gives
            // code -1.
            if (!TextUtils.isEmpty(dataStr)) {
                httpstrans.buildResposeBody(dataStr);
            }else{
                setError(-1);
                this.submit();
            }
        } catch (ChainedException e) {//连接问题
            LogUtil.logBase("http get ConnetHostException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_NET_FAIL);
        } catch (AuthException e) {//数据格式有问题
            LogUtil.logBase("http get NetDatasFormatException\uff1a\uff1a" + e.getMessage());
            e.printStackTrace();
            setError(AppHttpResCode.HTTP_DATA_FORMAT_FAIL);
        } catch (CheckedException e) {//其他异常
            LogUtil.logBase("http get CommonException\uff1a\uff1a" + e.getMessage());
            setError(-106);
        } finally {
            // This second submit after an explicit one does not dispatch twice, because the
            // manager removes the key on the first dispatch.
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
     * Cancels by the same tag passed to OkHttpUtil.get, so both cancel() and the finally block
     * stop the call.
     */
    private void cancelConnection(){
        OkHttpUtil.cancel(trans.getKey());
    }
    private OkHttpUtil.OkResponse dlGet(final URL url, final String taskKey) throws ChainedException, CheckedException {

        return OkHttpUtil.get(url, taskKey);

    }

}

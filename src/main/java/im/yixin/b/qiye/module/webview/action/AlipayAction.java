/*
 * Starts an Alipay payment with the order string a page supplies, then passes the SDK's result
 * back to the page. excute reads orderStr and calls doPay, which runs PayTask.payV2 on a new
 * thread. The result map travels in a Message to mHandler, whose handleMessage sends it to the
 * page as the data of a SUCCESS reply.
 */
package im.yixin.b.qiye.module.webview.action;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.Map;

/**
 * Description  发起支付宝支付
 *
 */

public class AlipayAction extends JsAction{

    public static final int SDK_PAY_FLAG = 10000;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this action and handleMessage runs there. It is cleared after its first
     * message.
     */
    private Handler mHandler =  new Handler() {

        public void handleMessage(Message msg) {

            // The round trip through a JSON string turns the result Map into a fastjson
            // JSONObject.
            String jsonString =JSON.toJSONString(msg.obj);
            JSONObject data = JSONObject.parseObject(jsonString);

            JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            json.put("data", data);

            callJs(json);
            mHandler = null;
        }

    };

    public AlipayAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject json = JsonParseUtil.parseJsonObject(jsMessage.params);
        if (json == null) {
            return;
        }

        String orderInfo = getString(json, "orderStr").trim();
        doPay(orderInfo);
    }

    public void doPay(final String orderInfo) {

        // payV2 returns its result only when the payment flow ends, so it runs off the calling
        // thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}

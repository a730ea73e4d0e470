/*
 * Shows a progress dialog with the msg parameter the page sends, then answers the JavaScript with
 * success. When the params do not parse or lack msg, it replies with a parameter error instead.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class ShowProgressAction extends JsAction {

    public ShowProgressAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject object = JSON.parseObject(jsMessage.params);
        String msg = null;
        if (object != null) {
            msg = object.getString("msg");
        }
        if (msg != null) {
            // If the activity is gone or finishing, no dialog is shown and no reply at all is sent
            // to the page.
            if (mActivity != null && !mActivity.isFinishing()) {
                ProgressDialogs.show(mActivity, msg, false);
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
            }
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
        }
    }
}

/*
 * Closes whatever progress dialog ProgressDialogs is showing, then sends the page a SUCCESS reply;
 * params are ignored and the reply is sent every time.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class CloseProgressAction extends JsAction {

    public CloseProgressAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        ProgressDialogs.dismiss();
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        callJs(json);
    }
}

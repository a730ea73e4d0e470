/*
 * Answers the page with success and the data its opener stored in
 * OpenViewContainerAction.openerData.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Gives the page the data its opener passed with openViewContainer.
 */
public class GetDataFromOpenerAction extends JsAction {

    public GetDataFromOpenerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        // The static holds whatever the latest openViewContainer call set, and null when nothing
        // was passed.
        json.put("data", OpenViewContainerAction.openerData);
        callJs(json);
    }
}

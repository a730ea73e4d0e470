/*
 * Stores the page's "data" in the static OpenViewContainerAction.backData and always replies
 * SUCCESS. A string is kept unchanged and any other value is serialized to JSON text. A missing
 * "data" or unparsable params set the field back to null, so the last call always wins.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Keeps "data" to hand back to the opener page when this page closes.
 */
public class SetBackDataFromOpenerAction extends JsAction {

    public SetBackDataFromOpenerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        Object data = params == null ? null : params.get("data");
        OpenViewContainerAction.backData = data == null ? null
                : (data instanceof String ? (String) data : JSONObject.toJSONString(data));
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Tells the page which title button was clicked: the button's JSON as the page set it.
 */
public class TitleBtnClickAction extends JsAction {

    public TitleBtnClickAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", JsonParseUtil.parseJsonObject(jsMessage.params));
        callJs(json);
    }
}

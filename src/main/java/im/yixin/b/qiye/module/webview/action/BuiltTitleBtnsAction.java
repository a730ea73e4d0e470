package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Sets the title bar's two buttons from the page's "buttons" array (name, color, bgColor); a
 * missing entry hides its button. A click on a button is sent back to the page by
 * TitleBtnClickAction.
 */
public class BuiltTitleBtnsAction extends JsAction {

    public BuiltTitleBtnsAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        if (!(mActivity instanceof WebViewTitle)) {
            return;
        }
        WebViewTitle title = (WebViewTitle) mActivity;
        JSONArray buttons = JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "buttons");
        JSONObject first = buttons != null && buttons.size() > 0 ? buttons.getJSONObject(0) : null;
        JSONObject second = buttons != null && buttons.size() > 1 ? buttons.getJSONObject(1) : null;
        title.setFirstVisible(first != null, first);
        title.setSecondVisible(second != null, second);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

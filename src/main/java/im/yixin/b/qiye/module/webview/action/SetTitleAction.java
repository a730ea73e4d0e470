/*
 * Sets the hosting activity's title from the page's "title" and reports the outcome. It replies
 * FAILURE when the params don't parse or the activity does not implement WebViewTitle; otherwise
 * it passes the title to setTitle and replies SUCCESS.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Sets the title bar text to the page's "title".
 */
public class SetTitleAction extends JsAction {

    public SetTitleAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        // The instanceof check also rejects a null activity.
        if (params == null || !(mActivity instanceof WebViewTitle)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        ((WebViewTitle) mActivity).setTitle(getString(params, "title"));
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

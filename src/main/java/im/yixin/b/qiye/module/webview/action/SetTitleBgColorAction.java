/*
 * Colors the title bar from the page's "color" and reports the outcome. The value is trimmed and,
 * when it lacks a leading "#", one is added before it goes to the WebViewTitle activity.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Colors the title bar with the page's "color" (hex, with or without "#").
 */
public class SetTitleBgColorAction extends JsAction {

    public SetTitleBgColorAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        // Unparsable params give "", which the next check treats as a failure.
        String color = params == null ? "" : getString(params, "color").trim();
        if (TextUtils.isEmpty(color) || !(mActivity instanceof WebViewTitle)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        if (!color.startsWith("#")) {
            // Example: " ff3300 " trims to "ff3300" and becomes "#ff3300"; "#ff3300" passes
            // through unchanged.
            color = "#" + color;
        }
        try {
            ((WebViewTitle) mActivity).setTitleBgColor(color);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from setTitleBgColor becomes a FAILURE reply, and the
            // SUCCESS reply is skipped.
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

/*
 * Answers the page's bridge handshake with success and a data object holding the page's current
 * url.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * The page's bridge handshake: answers that the client's bridge is ready, with the page's url.
 */
public class InitAction extends JsAction {

    public InitAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
        // The request code is fixed when the action is built, before excute runs.
        this.requsetCode = RequestCode.INIT;
    }

    @Override
    public void excute() {
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        JSONObject data = new JSONObject();
        // getCurrentUrl gives the live url or, before any load, the url the screen was opened
        // with, giving {"data":{"url":...}}.
        data.put("url", mFragment.getCurrentUrl());
        json.put("data", data);
        callJs(json);
    }
}

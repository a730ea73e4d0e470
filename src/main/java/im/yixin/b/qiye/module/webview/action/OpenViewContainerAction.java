package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Opens "url" in a new web view and hands it "data" (read there with getDataFromOpener). When the
 * opened page closes, the data it set with setBackDataForOpener is returned to this page.
 */
public class OpenViewContainerAction extends JsAction {

    /** What the opener handed to the page it opened. */
    static String openerData;

    /** What the opened page hands back to its opener. */
    static String backData;

    public OpenViewContainerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        String url = params == null ? null : params.getString("url");
        Bundle bundle = WebViewActivity.getBundle(url, WebViewActivity.TYPE_APP, true, null);
        if (bundle == null || mActivity == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        Object data = params.get("data");
        openerData = data == null ? null : (data instanceof String ? (String) data : JSONObject.toJSONString(data));
        backData = null;
        requsetCode = RequestCode.OPEN_WEBVIEW;
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, requsetCode);
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        if (!TextUtils.isEmpty(backData)) {
            json.put("data", backData);
        }
        backData = null;
        callJs(json);
    }
}

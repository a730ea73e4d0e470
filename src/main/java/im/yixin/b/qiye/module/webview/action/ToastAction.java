/*
 * Shows the page's "message" as a toast and replies SUCCESS. An empty or missing message,
 * unparsable params, or a missing or finishing activity end the call silently with no reply at
 * all, not even FAILURE.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Shows the page's "message" as a toast.
 */
public class ToastAction extends JsAction {

    public ToastAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        String message = params == null ? "" : getString(params, "message");
        if (TextUtils.isEmpty(message) || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ToastUtil.showToast(mActivity, message);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

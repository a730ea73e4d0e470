/*
 * Shows or hides the activity's support action bar according to the page's "visible" flag. FAILURE
 * is returned when there is no activity or no action bar; otherwise the bar is toggled and SUCCESS
 * is returned.
 */
package im.yixin.b.qiye.module.webview.action;

import android.support.v7.app.ActionBar;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Shows or hides the title bar ("visible").
 */
public class SetTitleBarVisibleAction extends JsAction {

    public SetTitleBarVisibleAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        if (mActivity == null || mActivity.getSupportActionBar() == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        ActionBar actionBar = mActivity.getSupportActionBar();
        // A missing "visible" defaults to true, so a call with no params shows the bar.
        if (JsonParseUtil.getBooleanFromJsonByKey(jsMessage.params, "visible", true)) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

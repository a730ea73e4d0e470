package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * The page takes over the back key: back presses are reported to the page instead of going back.
 */
public class LockedBackAction extends JsAction {

    public LockedBackAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        mFragment.setBackLocked(true);
        if (mActivity instanceof WebViewTitle) {
            ((WebViewTitle) mActivity).setBackLocked(JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "flag"), true);
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

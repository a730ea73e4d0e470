/*
 * Releases the back-key lock on the fragment and, when the activity implements WebViewTitle, on
 * the activity as well, passing the page's "flag" int to the activity's setBackLocked. SUCCESS is
 * always sent, even when only the fragment was unlocked.
 */
package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Gives the back key back to the client.
 */
public class UnlockedBackAction extends JsAction {

    public UnlockedBackAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        mFragment.setBackLocked(false);
        if (mActivity instanceof WebViewTitle) {
            ((WebViewTitle) mActivity).setBackLocked(JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "flag"), false);
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

/*
 * Hides the more menu when the host activity implements WebViewTitle, then reports success to the
 * page.
 */
package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Hides the title bar's more-menu button.
 */
public class DismissMenuAction extends JsAction {

    public DismissMenuAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // With any other host, nothing changes and the page gets no answer at all.
        if (mActivity instanceof WebViewTitle) {
            ((WebViewTitle) mActivity).builtMoreMenu(true, null);
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
        }
    }
}

/*
 * Page call that ends the web view screen by finishing the host activity. It sends no answer back
 * to the page.
 */
package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Closes the web view.
 */
public class CloseAction extends JsAction {

    public CloseAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        mFragment.close();
    }
}

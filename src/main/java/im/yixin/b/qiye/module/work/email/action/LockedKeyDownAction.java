package im.yixin.b.qiye.module.work.email.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * The mail page listens to the back key ("listen" false releases it): while it listens, back
 * presses go to the page.
 */
public class LockedKeyDownAction extends JsAction {

    public LockedKeyDownAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        mFragment.setBackLocked(JsonParseUtil.getBooleanFromJsonByKey(jsMessage.params, "listen", true));
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

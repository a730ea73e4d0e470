package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * The page changed the user's apps: the client fetches the work app list again.
 */
public class ClientSyncAction extends JsAction {

    public ClientSyncAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        FNHttpClient.getAppList(UserSession.getAccount());
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

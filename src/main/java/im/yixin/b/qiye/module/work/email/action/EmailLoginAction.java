package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

/**
 * The mail page asks for the mail session. A valid session is returned (domain, sid, cookie);
 * otherwise a new one is requested from the app server and the page is told to ask again.
 */
public class EmailLoginAction extends JsAction {

    public EmailLoginAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        if (EmailProvider.isInvalidTime()) {
            String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
            FNHttpClient.authInlineEmail(mActivity, email);
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        InlineEmailAuthResInfo info = EmailProvider.getEmailAuth();
        JSONObject data = new JSONObject();
        data.put("domain", info.getDomain());
        data.put("sid", info.getSid());
        data.put("cookie", info.getCookie());
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", data);
        callJs(json);
    }
}

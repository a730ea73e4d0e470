/*
 * Looks up the signed-in account's mail address in the contact cache and returns it as "email".
 * The reply is FAILURE only when the lookup gives null. The "data" object is attached either way,
 * so an empty string still counts as SUCCESS.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * Gives the mail page the signed-in user's mail address.
 */
public class EmailGetIdAction extends JsAction {

    public EmailGetIdAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // The account from UserSession is the only input; the page's params are not read.
        String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
        JSONObject json = getBaseJSON(email == null ? JsonParseUtil.JsResponseType.FAILURE : JsonParseUtil.JsResponseType.SUCCESS);
        JSONObject data = new JSONObject();
        data.put("email", email);
        json.put("data", data);
        callJs(json);
    }
}

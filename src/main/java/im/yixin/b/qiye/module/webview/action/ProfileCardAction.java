/*
 * Opens a contact's profile card for an openid sent by the web page. Unlike the chat action, an
 * empty openid is rejected before decryption, which happens unless disableEncrypt is 1. Asking for
 * the signed-in account's own card gets a FAILURE reply of its own. An unknown guid gets a
 * not-found FAILURE reply. A found contact opens ProfileCardActivity.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class ProfileCardAction extends JsAction {

    public ProfileCardAction(JSMessage jsMessage, YXWebViewFragment fragment){
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String openid = JsonParseUtil.getStringFromJsonByKey(jsMessage.params,
                "openid");
        int disableEncrypt = JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "disableEncrypt");
        boolean encryptDisabled = disableEncrypt == 1;
        if (!TextUtils.isEmpty(openid)) {
            if (!encryptDisabled) {
                openid = JssdkSecurity.decryptOpenid(openid);
            }

            if (!TextUtils.isEmpty(openid)) {
                if (openid.equals(UserSession.getAccount())) {
                    JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                    jo.put("data", "不能查看自己名片");
                    callJs(jo);
                    return;
                }
                Contact c = ContactTableHelper.getContactByGuid(openid);
                if (c != null) {
                    // An empty user id falls back to the contact id, passed with false instead of
                    // true as the third argument, so a contact without a user id still gets a
                    // card.
                    if (TextUtils.isEmpty(c.getUserId())) {
                        ProfileCardActivity.start(mActivity, c.getContactId(), false, true);
                    } else {
                        ProfileCardActivity.start(mActivity, c.getUserId(), true, true);
                    }
                } else {
                    replyContactNotFound();
                }
            } else {
                replyContactNotFound();
            }
        } else {
            replyContactNotFound();
        }
    }

    /**
     * One shared reply covers every lookup failure: an openid empty before or after decryption,
     * and a guid with no stored contact.
     */
    private void replyContactNotFound() {
        JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
        jo.put("data", "没有发现相应联系人");
        callJs(jo);
    }
}

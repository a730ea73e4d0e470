/*
 * Opens a one-to-one chat for a contact the web page names by openid. The openid is decrypted
 * unless disableEncrypt is 1, then looked up by guid. The chat opens with that contact's user id.
 * Every failure path answers through callJs with a FAILURE reply carrying a message. Asking to
 * chat with the signed-in account gets its own message.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class P2PChatAction extends JsAction {

    public P2PChatAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {
        String openid = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "openid");
        int disableEncrypt = JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "disableEncrypt");
        // Only the exact value 1 skips decryption; any other value means the openid arrives
        // encrypted.
        boolean encryptDisabled = disableEncrypt == 1;
        if (!encryptDisabled) {
            openid = JssdkSecurity.decryptOpenid(openid);
        }
        if (!TextUtils.isEmpty(openid)) {
            // This check runs on the resolved openid, after decryption, and the method returns
            // right after the reply.
            if (openid.equals(UserSession.getAccount())) {
                JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                jo.put("data", "不能自己和自己聊天");
                callJs(jo);
                return;
            }
            Contact contact = ContactTableHelper.getContactByGuid(openid);
            if (contact != null) {
                String uid = contact.getUserId();
                // A contact found without a user id cannot be chatted with, so it gets the same
                // not-found reply as a missing contact.
                if (!TextUtils.isEmpty(uid)) {
                    SessionLauncher.start(mActivity, uid, true);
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

    private void replyContactNotFound() {
        JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
        jo.put("data", "没有发现相应联系人");
        callJs(jo);
    }
}

/*
 * Answers a JS request for a contact's avatar URL and name, given an openid. The openid is
 * decrypted with JssdkSecurity unless disableEncrypt is 1, and the result is looked up as a guid
 * in the local contact table. Any miss leads to a single FAILURE reply.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class GetClientInfoAction extends JsAction {
    public GetClientInfoAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {
        String openid = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "openid");
        // Only the value 1 turns off decryption; any other value means the openid is decrypted
        // first.
        final boolean disableEncrypt = JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "disableEncrypt") == 1;
        // An empty openid, or a guid with no contact, falls through to the FAILURE reply at the
        // end.
        if (!TextUtils.isEmpty(openid)) {
            String guid = disableEncrypt ? openid : JssdkSecurity.decryptOpenid(openid);
            Contact contact = ContactTableHelper.getContactByGuid(guid);
            if (contact != null) {
                JSONObject data = new JSONObject();
                data.put("headUrl", contact.getIcon());
                data.put("name", contact.getName());
                JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                obj.put("data", data);
                callJs(obj);
                // The early return keeps the FAILURE reply from following the success reply.
                return;
            }
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
    }
}

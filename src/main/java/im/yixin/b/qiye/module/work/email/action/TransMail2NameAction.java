/*
 * Maps each address in the page's "emails" array to an object holding that address and its
 * nickname from EmailHelper.getNickNameByEmail. Positions match the input, and duplicates are
 * looked up again each time. A missing array yields an empty result, and the reply is always
 * SUCCESS.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailHelper;

/**
 * Turns the page's list of mail addresses ("emails") into the names to show, in the same order.
 */
public class TransMail2NameAction extends JsAction {

    public TransMail2NameAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONArray emails = JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "emails");
        JSONArray names = new JSONArray();
        if (emails != null) {
            for (int i = 0; i < emails.size(); i++) {
                JSONObject item = new JSONObject();
                String email = emails.getString(i);
                item.put("email", email);
                item.put("name", EmailHelper.getNickNameByEmail(email));
                names.add(item);
            }
        }
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        // "data" is the array itself, not an object wrapping it; two addresses give two {email,
        // name} objects in the same order.
        json.put("data", names);
        callJs(json);
    }
}

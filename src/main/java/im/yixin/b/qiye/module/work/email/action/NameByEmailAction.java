/*
 * Resolves the display name for the page's "email" through EmailHelper.getNameByEmail and returns
 * it as "name". The reply is always SUCCESS and carries whatever name the helper produces for the
 * given value.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailHelper;

/**
 * The name to show for a mail address ("email"): the colleague's name when known.
 */
public class NameByEmailAction extends JsAction {

    public NameByEmailAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // No parsing check happens here; whatever getStringFromJsonByKey returns goes straight to
        // the helper.
        String email = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "email");
        JSONObject data = new JSONObject();
        data.put("name", EmailHelper.getNameByEmail(email, true));
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", data);
        callJs(json);
    }
}

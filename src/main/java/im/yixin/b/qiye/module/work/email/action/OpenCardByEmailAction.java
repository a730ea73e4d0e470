/*
 * Opens a profile screen for the page's "email", preferring the colleague's own profile. A contact
 * found by that address with a non-empty user id opens ProfileCardActivity for that user.
 * Otherwise the mail-only card opens with the page's "name", or with the address itself when no
 * name is given.
 */
package im.yixin.b.qiye.module.work.email.action;

import android.text.TextUtils;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * Opens the card of a mail address ("email", "name"): a colleague's profile when the address is
 * known, otherwise the plain mail card.
 */
public class OpenCardByEmailAction extends JsAction {

    public OpenCardByEmailAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String email = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "email");
        String name = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "name");
        // A missing address or no activity gives FAILURE and opens nothing.
        if (TextUtils.isEmpty(email) || mActivity == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        Contact contact = ContactsDataCache.getInstance().getContactByEmail(email);
        // A contact found by address but without a user id is treated like an unknown address.
        if (contact != null && !TextUtils.isEmpty(contact.getUserId())) {
            ProfileCardActivity.start(mActivity, contact.getUserId());
        } else {
            // Example: an address with name "" shows the address itself as the card's name.
            ProfileCardActivity.startFromEmail(mActivity, email, TextUtils.isEmpty(name) ? email : name);
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

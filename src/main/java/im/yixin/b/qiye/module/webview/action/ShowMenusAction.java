/*
 * Builds the title bar's more menu from the menu ids the page passes in "buttons". When "buttons"
 * is absent the six default ids are used; otherwise each array entry is read as an int, in order.
 * The ids go to builtMoreMenu on the WebViewTitle activity, and then SUCCESS is sent.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONArray;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsApiNameConfig;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.WebViewTitle;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * Shows the more-menu button with the menu items the page lists in "buttons" (ids 1 to 6).
 */
public class ShowMenusAction extends JsAction {

    public ShowMenusAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // An activity that is not a WebViewTitle, or a null one, gets no menu and no reply.
        if (!(mActivity instanceof WebViewTitle)) {
            return;
        }
        JSONArray buttons = JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "buttons");
        int[] ids;
        if (buttons == null) {
            // These six ids are the full default menu, used when the page gives no list.
            ids = new int[]{JsApiNameConfig.MENU_SHARE_CONTACT, JsApiNameConfig.MENU_SHARE_CIRCLE,
                    JsApiNameConfig.MENU_SHARE_OPEN_BROWSER, JsApiNameConfig.MENU_SHARE_COPY_URL,
                    JsApiNameConfig.MENU_FRONT_SIZE, JsApiNameConfig.MENU_SHARE_REFRESH};
        } else {
            ids = new int[buttons.size()];
            for (int i = 0; i < ids.length; i++) {
                // The array order becomes the menu order; a page passing [4, 1] gets those two
                // entries in that order.
                ids[i] = buttons.getIntValue(i);
            }
        }
        ((WebViewTitle) mActivity).builtMoreMenu(false, ids);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

/*
 * Creates more-menu entries and wires each one to a JsAction chosen by its method name. create
 * builds the item, picks one of five actions for known names, and hands the activity to that
 * action directly. Two of those actions are private classes here that act on the page currently
 * showing. Unknown names leave the item with no action.
 */
package im.yixin.b.qiye.module.webview.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsApiNameConfig;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.CopyUrlAction;
import im.yixin.b.qiye.module.webview.action.FrontSizeAction;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.Share2ContactAction;

/**
 * Builds the web view's more-menu items, each with the action its click runs. An item whose name
 * has no action here (menuCircle) does nothing on click.
 */
public class WVMenuItemFactory {

    public static WebViewMenuItem create(Activity activity, YXWebViewFragment fragment, int id, String methodName, String title) {
        // Every item is created with id 0 and the given title; methodName alone selects its
        // action.
        WebViewMenuItem item = new WebViewMenuItem(0, title);
        // The message carries only the method name, with id 0 and null params, so these actions
        // see no page parameters.
        JSMessage message = new JSMessage(0, methodName, null);
        switch (methodName) {
            case JsApiNameConfig.SHARE2CONTACT:
                item.jsAction = new Share2ContactAction(message, fragment);
                break;
            case JsApiNameConfig.OPEN_BROWSER:
                item.jsAction = new OpenBrowserAction(message, fragment);
                break;
            case JsApiNameConfig.COPYURL:
                item.jsAction = new CopyUrlAction(message, fragment);
                break;
            case JsApiNameConfig.FRONT_SIZE:
                item.jsAction = new FrontSizeAction(message, fragment);
                break;
            case JsApiNameConfig.MENU_REFRESH:
                item.jsAction = new RefreshAction(message, fragment);
                break;
            default:
                break;
        }
        // The fragment may not be attached yet when the menu is built.
        if (item.jsAction != null && activity instanceof TActionBarActivity) {
            item.jsAction.setActivity((TActionBarActivity) activity);
        }
        return item;
    }

    /**
     * Opens the current page in the system browser.
     */
    private static class OpenBrowserAction extends JsAction {

        OpenBrowserAction(JSMessage jsMessage, YXWebViewFragment fragment) {
            super(jsMessage, fragment);
        }

        @Override
        public void excute() {
            // Reads the fragment's current URL at click time, so the button opens whatever page is
            // showing then.
            String url = mFragment.getCurrentUrl();
            if (TextUtils.isEmpty(url) || mActivity == null) {
                return;
            }
            try {
                // ACTION_VIEW with the page URL lets any app that handles the URI open it. When no
                // such app exists, ActivityNotFoundException is caught and only logged. Neither
                // this action nor RefreshAction sends a reply to the page.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the current page.
     */
    private static class RefreshAction extends JsAction {

        RefreshAction(JSMessage jsMessage, YXWebViewFragment fragment) {
            super(jsMessage, fragment);
        }

        @Override
        public void excute() {
            // getWebView's result is reloaded only when it is an android.webkit.WebView; any other
            // type is left untouched.
            if (mFragment.getWebView() instanceof WebView) {
                ((WebView) mFragment.getWebView()).reload();
            }
        }
    }
}

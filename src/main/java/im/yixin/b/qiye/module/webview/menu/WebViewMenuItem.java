/*
 * A popup-menu entry for the web view that holds, in jsAction, the JsAction tied to that entry.
 */
package im.yixin.b.qiye.module.webview.menu;

import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.module.webview.action.JsAction;

public class WebViewMenuItem extends PopupMenuItem{

    public JsAction jsAction;

    public WebViewMenuItem(int iconResID, String title) {
        super(iconResID, title);
    }
}

package im.yixin.b.qiye.module.webview;

import android.content.Context;

import im.yixin.qiye.common.util.ClipboardHelper;

/**
 * Small helpers of the web view screens.
 */
public class WebViewHelper {

    public static void clipboardCopyText(Context context, String text) {
        ClipboardHelper.copyToClipboard(context, text);
    }
}

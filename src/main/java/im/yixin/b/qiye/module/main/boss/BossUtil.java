/*
 * Helpers for boss-mode features. isBossModule tests a tag against four fixed module names, and
 * showDlproDialog shows an OK/cancel dialog whose OK action opens a fixed page in WebViewActivity.
 */
package im.yixin.b.qiye.module.main.boss;

import android.app.Activity;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;

public final class BossUtil {

    /**
     * Matching is exact and case-sensitive. The method calls equals on tag, so a null tag throws
     * NullPointerException.
     */
    public static boolean isBossModule(String tag) {
        return tag.equals("workcircle") || tag.equals("bossnotice") || tag.equals("contact")
                || tag.equals("conference");
    }

    /**
     * The dialog shows message with an okText button. The OK action always opens the fixed dlpro
     * page. Cancel only closes.
     */
    public static void showDlproDialog(final Activity activity, final String message, final String okText) {
        // The dialog title is an empty string, and the cancel label comes from the cancel
        // resource.
        MessageDialogs.showOkCancelDialog(activity, "", message, okText,
                activity.getString(R.string.cancel), true, new MessageDialogs.ConfirmCallback() {

                    @Override
                    public void doOkAction() {
                        WebViewActivity.start(activity, "http://mail.example/dashi/dlpro.html?from=mail14");
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }
}

package im.yixin.b.qiye.module.main.boss;

import android.app.Activity;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;

public final class BossUtil {

    /**
     * tag must not be null, because equals is called on it.
     */
    public static boolean isBossModule(String tag) {
        return tag.equals("workcircle") || tag.equals("bossnotice") || tag.equals("contact")
                || tag.equals("conference");
    }

    /**
     * The url argument is handed to the dialog. The OK action ignores it and always opens the
     * fixed dlpro page. Cancel only closes.
     */
    public static void showDlproDialog(final Activity activity, final String positiveButtonName, final String url) {
        MessageDialogs.showOkCancelDialog(activity, "", positiveButtonName, url,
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

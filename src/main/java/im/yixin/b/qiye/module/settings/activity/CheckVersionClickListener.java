/*
 * Click handler for the version-check button. After filtering rapid repeat taps and a missing
 * network, it shows a progress dialog and starts the upgrade request. It stores the transaction on
 * the activity so AboutActivity.onReceiveRemote can recognise the reply and dismiss the dialog.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

final class CheckVersionClickListener implements View.OnClickListener{
    final AboutActivity aboutActivity;
    CheckVersionClickListener(AboutActivity aboutActivity){
        this.aboutActivity = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        // 重复提交过滤
        if (DateUtil.isRapidRepeat()) {
            return;
        }

        if (!NetworkUtils2.checkNetworkWithMessage(aboutActivity, R.string.network_is_not_available)) {
            return;
        }

        ProgressDialogs.show(aboutActivity, "正在检查更新", true);
        aboutActivity.upgradeTrans = FNHttpClient.getUpgradeMsg(true);
    }
}

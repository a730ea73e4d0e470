/*
 * Lets a web page trigger an app update check. excute registers with JsActionManager and sets the
 * UPGRADE request code. If the activity is alive and the network is available, it shows a progress
 * dialog and starts the upgrade request, keeping the transaction in mUpgradeHttpTrans. The
 * response comes through onActivityResult as a Remote in the downPackage extra. For the matching
 * transaction the dialog is dismissed and, on success, the result goes to UpgradeManager, with a
 * latest-version toast when no update exists.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

public class UpgradAction extends JsAction {

    /**
     * Kept so onActivityResult can tell this action's upgrade response apart from other
     * transactions, using same().
     */
    private HttpTrans mUpgradeHttpTrans;

    public UpgradAction(JSMessage msg, YXWebViewFragment mFragment) {
        super(msg, mFragment);
    }

    @Override
    public void excute() {
        // Registered before the checks in enterUpgrade, so the action stays saved even when no
        // request is sent.
        JsActionManager.getInstance(mFragment).saveAction(this);
        requsetCode = RequestCode.UPGRADE;
        enterUpgrade();
    }

    private void enterUpgrade() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // When the network check fails, no dialog is shown and no request is made.
        if (!NetworkUtils2.checkNetworkWithMessage(mActivity, R.string.network_is_not_available)) {
            return;
        }
        ProgressDialogs.show(mActivity, "\u6b63\u5728\u68c0\u67e5\u66f4\u65b0", true);
        mUpgradeHttpTrans = FNHttpClient.getUpgradeMsg(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Remote result = data.getParcelableExtra("downPackage");
        switch (result.action) {
            case 2016:
                FNHttpsTrans res = (FNHttpsTrans) result.getObject();
                // A response for another transaction is ignored and leaves the progress dialog
                // showing.
                if (res.same(mUpgradeHttpTrans)) {
                    ProgressDialogs.dismiss();
                    if (res.isSuccess()) {
                        GetUpgradeResInfo response = (GetUpgradeResInfo) res
                                .getResData();
                        // A value of 0 from getExistUpdate only adds the latest-version toast;
                        // processUpgrade still runs on every successful response.
                        if (response.getExistUpdate() == 0) {
                            ToastUtil.showToast(mActivity, R.string.setting_upgrade_last_version);
                        }
                        UpgradeManager.getInstance().processUpgrade(mActivity, result, true);
                    }
                }
                break;

            default:
                break;
        }
    }
}

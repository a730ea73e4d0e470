/*
 * Handles the server responses that follow a QR scan and the result of a child screen.
 * handleRemoteResult branches on remote.action: one branch carries a ValidQRSTrans for QR login,
 * one an EnterGroupByQRSTrans for joining a group, and one an ElearningSignTrans for course
 * sign-in. Success paths open the next screen and usually finish the scanning activity. Failure
 * paths either clear the shared scanning flag at once or after a dialog is dismissed, so scanning
 * resumes. handleActivityResult finishes the activity when a child screen asks to close.
 */
package im.yixin.b.qiye.module.barcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.barcode.activity.ElearningSignResultActivity;
import im.yixin.b.qiye.module.main.activity.WebLoginActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.activity.TeamScanBarcodeEnterGroupActivity;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.EnterGroupByQRResInfo;
import im.yixin.b.qiye.network.http.trans.ElearningSignTrans;
import im.yixin.b.qiye.network.http.trans.EnterGroupByQRSTrans;
import im.yixin.b.qiye.network.http.trans.ValidQRSTrans;
import im.yixin.qiye.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanResultHandler {

    public static final void handleRemoteResult(final Activity activity, Remote remote, final AtomicBoolean scanning) {

        if (remote.action == 1002) {

            Object object = remote.getObject();
            // Any other payload under this action is ignored, and scanning is left unchanged.
            if (object instanceof ValidQRSTrans) {
                ValidQRSTrans trans = (ValidQRSTrans) object;
                if (trans.isSuccess()) {
                    // The login type carried by the response picks the web login mode. The
                    // scanning activity is then finished.
                    WebLoginActivity.start(activity, trans.getLoginType());
                    activity.finish();
                } else {
                    // The hint comes from the response code and message, with a generic retry text
                    // as the fallback.
                    String hint = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg(), "扫描失败，请重试!");
                    // Code 405 shows a dialog and resumes scanning only when its button is
                    // clicked. Any other failure shows a toast and resumes at once.
                    if (trans.getResCode() == 405) {
                        MessageDialogs.showMessageDialog(activity, activity.getString(R.string.login_scan_qr_error_title), hint,
                                activity.getString(R.string.login_scan_qr_error_ok), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (scanning != null) {
                                            scanning.set(false);
                                        }
                                    }
                                }).show();
                    } else {
                        ToastUtil.showToast(activity, hint);
                        if (scanning != null) {
                            scanning.set(false);
                        }
                    }
                }
            }
        } else if (remote.action == 1001) {
            // Closes the progress dialog that handleScanResult opened before sending the join
            // request.
            ProgressDialogs.dismiss();
            EnterGroupByQRSTrans trans = (EnterGroupByQRSTrans) remote.getObject();
            // The hint is shown before branching, so it appears for success and failure alike.
            HttpResHintUtils.showHint(activity, trans);

            if (trans.isSuccess()) {
                EnterGroupByQRResInfo enterGroupByQRResInfo = (EnterGroupByQRResInfo) trans.getResData();
                // Success opens the group entry screen with the team id, user id, name and size
                // from the response, then finishes this activity.
                TeamScanBarcodeEnterGroupActivity.start(activity, enterGroupByQRResInfo.getTid(), enterGroupByQRResInfo.getUserId(),
                        enterGroupByQRResInfo.getTname(), enterGroupByQRResInfo.getSize());
                activity.finish();
            } else {
                // Code 450 opens the team session for the returned tid instead of the join screen.
                if (trans.getResCode() == 450) {
                    EnterGroupByQRResInfo resData = (EnterGroupByQRResInfo) trans.getResData();

                    SessionLauncher.startTeam(activity, resData.getTid());
                    activity.finish();
                } else {
                    // Any other failure lets the scanner run again.
                    if (scanning != null) {
                        scanning.set(false);
                    }
                }
            }
        } else if (remote.action == 2146) {
            // Closes the progress dialog shown before the sign-in request.
            ProgressDialogs.dismiss();
            ElearningSignTrans trans = (ElearningSignTrans) remote.getObject();
            // The result screen is opened for success and failure alike, with only the success
            // flag passed.
            ElearningSignResultActivity.start(activity, trans.isSuccess());
        }
    }

    public static final void handleActivityResult(Activity activity, int requestCode, Intent data) {
        // Only request code 112 is handled. Null data or a missing "close" extra, which defaults
        // to false, leaves the activity open.
        if (requestCode == 112) {
            if (data != null) {
                if (data.getBooleanExtra("close", false)) {
                    activity.finish();
                }
            }
        }
    }

}

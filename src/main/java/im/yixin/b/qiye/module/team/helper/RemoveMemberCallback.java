/*
 * Handles a remove-member request. Each outcome closes the shared progress dialog, a failure also
 * shows a toast chosen by the error code, and success shows the delete-success string; no event is
 * sent.
 */
package im.yixin.b.qiye.module.team.helper;

import android.app.Activity;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.R;

//  移出群成员
public final class RemoveMemberCallback implements RequestCallback {

    final Activity activity;

    public RemoveMemberCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int code) {
        // 403, 408 and 802 map to their own texts; any other code shows the generic
        // removal-failure message.
        if (code == 403) {
            ToastUtil.showToast(activity, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(activity, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(activity, "您已失去操作权限");
        } else {
            ToastUtil.showToast(activity, "移出失败");
        }
        ProgressDialogs.dismiss();
    }

    @Override
    public void onException(Throwable exception) {
        // An exception is silent apart from closing the dialog.
        ProgressDialogs.dismiss();

    }

    @Override
    public void onSuccess(Object param) {
        ProgressDialogs.dismiss();
        ToastUtil.showToast(activity, activity.getString(R.string.delete_success));
    }
}

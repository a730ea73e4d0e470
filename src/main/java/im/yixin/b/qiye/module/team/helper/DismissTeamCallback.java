/*
 * Handles a dismiss-team request. Each outcome closes the shared progress dialog, and a failure
 * adds a toast chosen by code. Success shows the dismissed message and opens MainActivity from the
 * held activity.
 */
package im.yixin.b.qiye.module.team.helper;

import android.app.Activity;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;

// 解散群
public final class DismissTeamCallback implements RequestCallback {
    final Activity activity;

    public DismissTeamCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int code) {
        // Only 403, 408 and 802 have their own texts; any other code shows the generic
        // dismiss-failure message.
        if (code == 403) {
            ToastUtil.showToast(activity, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(activity, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(activity, "您已失去操作权限");
        } else {
            ToastUtil.showToast(activity, "解散群失败");
        }
        ProgressDialogs.dismiss();
    }

    @Override
    public void onException(Throwable arg0) {
        // An exception only closes the dialog, with no toast.
        ProgressDialogs.dismiss();

    }

    @Override
    public void onSuccess(Object arg0) {
        ProgressDialogs.dismiss();
        ToastUtil.showToast(activity, R.string.team_dismiss_success);
        MainActivity.start(activity);
    }

}

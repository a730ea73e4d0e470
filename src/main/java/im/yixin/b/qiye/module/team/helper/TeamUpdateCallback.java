/*
 * Handles a team update request. Each outcome closes the progress dialog and sends event 10019
 * under 10000, with true only on success; a failure also shows a toast for codes 403, 408 and 802.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Callback that reports its result as event 10019.
 */
public final class TeamUpdateCallback implements RequestCallback {

    final Context context;

    public TeamUpdateCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object param) {
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10019, Boolean.valueOf(true));
    }

    @Override
    public void onFailed(int code) {
        // The dialog is closed before any toast, and unlisted codes show nothing, leaving the
        // false event as the only failure signal.
        ProgressDialogs.dismiss();
        if (code == 403) {
            ToastUtil.showToast(context, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(context, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(context, "您已失去操作权限");
        }
        RemoteSender.sendRemote(10000, 10019, Boolean.valueOf(false));
    }

    @Override
    public void onException(Throwable exception) {
        // Exceptions also report false, without a toast.
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10019, Boolean.valueOf(false));
    }
}

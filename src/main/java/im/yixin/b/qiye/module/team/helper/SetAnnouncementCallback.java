/*
 * Reports the result of an announcement update started by TeamOperations.updateTeamAnnounce, which
 * opens the progress dialog this class closes. Each outcome closes it and sends event 10008 under
 * 10000, with true only on success.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * 群公告回调
 */
public final class SetAnnouncementCallback implements RequestCallback {

    final Context context;

    public SetAnnouncementCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailed(int code) {
        // Failure toasts are picked by code, with the announcement-failure text for any code not
        // listed.
        if (code == 403) {
            ToastUtil.showToast(context, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(context, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(context, "您已失去操作权限");
        } else {
            ToastUtil.showToast(context, "设置群公告失败");
        }
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10008, Boolean.valueOf(false));
    }

    @Override
    public void onException(Throwable arg0) {
        // Exceptions skip the toast but still report false.
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10008, Boolean.valueOf(false));
    }

    @Override
    public void onSuccess(Object arg0) {
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10008, Boolean.valueOf(true));
    }

}

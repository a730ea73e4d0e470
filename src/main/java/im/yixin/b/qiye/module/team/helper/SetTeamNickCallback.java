/*
 * Handles a change-team-nickname request. Each outcome closes the progress dialog and sends event
 * 10010 under 10000: true on success, false on failure or exception. A failure also shows a toast
 * chosen by code.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

//  修改群昵称
public final class SetTeamNickCallback implements RequestCallback {

    final Context context;

    public SetTeamNickCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailed(int code) {
        // Codes other than 403, 408 and 802 show the nickname-failure message.
        if (code == 403) {
            ToastUtil.showToast(context, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(context, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(context, "您已失去操作权限");
        } else {
            ToastUtil.showToast(context, "设置群昵称失败");
        }
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10010, Boolean.valueOf(false));
    }

    @Override
    public void onException(Throwable arg0) {
        // An exception reports false without a toast.
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10010, Boolean.valueOf(false));
    }

    @Override
    public void onSuccess(Object arg0) {
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, 10010, Boolean.valueOf(true));
    }
}

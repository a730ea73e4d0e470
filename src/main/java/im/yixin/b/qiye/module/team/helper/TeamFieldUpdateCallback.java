/*
 * Handles a team-field update request. Each outcome closes the progress dialog and sends eventCode
 * under 10000, with true only on success; a failure also shows a toast chosen by code.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

//  更新群信息
public final class TeamFieldUpdateCallback implements RequestCallback {
    /**
     * Holds 10009 as a field so the three handlers send the same event; changing it changes all of
     * them.
     */
    final int eventCode = 10009;
    final Context context;

    public TeamFieldUpdateCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailed(int code) {
        if (code == 403) {
            ToastUtil.showToast(context, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(context, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(context, "您已失去操作权限");
        } else {
            // Any code other than 403, 408 and 802 falls back to the generic update-failure text.
            ToastUtil.showToast(context, "更新失败");
        }
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, eventCode, Boolean.valueOf(false));
    }

    @Override
    public void onException(Throwable arg0) {
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, eventCode, Boolean.valueOf(false));
    }

    @Override
    public void onSuccess(Object arg0) {
        ProgressDialogs.dismiss();
        RemoteSender.sendRemote(10000, eventCode, Boolean.valueOf(true));
    }
}

/*
 * Handles the result of an add-members request: a failure shows a toast picked by the error code,
 * and every outcome (success, failure or exception) sends event 10014 under 10000, with true only
 * on success.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

//  添加群成员
public final class AddMembersCallback implements RequestCallback {

    final Context context;

    public AddMembersCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onFailed(int code) {
        // Codes 414, 403, 408 and 802 each get their own message; any other code falls through to
        // the generic add-members failure text.
        if (code == 414) {
            ToastUtil.showToast(context, "操作失败，暂只支持单次选择200人。\n如需添加更多的人员，可分成多次添加。");
        } else if (code == 403) {
            ToastUtil.showToast(context, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(context, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(context, "您已失去操作权限");
        } else {
            ToastUtil.showToast(context, "添加成员失败");
        }
        RemoteSender.sendRemote(10000, 10014, Boolean.valueOf(false));
    }

    @Override
    public void onException(Throwable exception) {
        // No toast is shown here, but the false result is still sent, so an exception reports the
        // same way as a failure.
        RemoteSender.sendRemote(10000, 10014, Boolean.valueOf(false));
    }

    @Override
    public void onSuccess(Object param) {
        RemoteSender.sendRemote(10000, 10014, Boolean.valueOf(true));
    }
}

/*
 * Handles a join-team request by sending event 10016 under 10000: the joined Team on success, and
 * null on failure or exception, with a code-specific toast only on failure.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

//  加群
public final class JoinTeamCallback implements RequestCallback {
    final Context context;

    public JoinTeamCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object param) {
        // The success payload is cast straight to Team, so a payload of any other type throws
        // ClassCastException here.
        RemoteSender.sendRemote(10000, 10016, (Team) param);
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
            ToastUtil.showToast(context, "加群失败");
        }
        RemoteSender.sendRemote(10000, 10016, null);
    }

    @Override
    public void onException(Throwable e) {
        RemoteSender.sendRemote(10000, 10016, null);
    }
}

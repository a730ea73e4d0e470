/*
 * Handles a create-team request. On success it sends the created Team as event 10012 under 10000;
 * on failure or exception it sends null for the same event, with a code-specific toast only on
 * failure.
 */
package im.yixin.b.qiye.module.team.helper;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Create new team callback
 */
public final class CreateTeamCallback implements RequestCallback {

    final Context context;

    public CreateTeamCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object param) {
        // The SDK result is cast to CreateTeamResult; because the failure paths send null for
        // 10012, a non-null payload marks success.
        RemoteSender.sendRemote(10000, 10012, ((CreateTeamResult) param).getTeam());
    }

    @Override
    public void onFailed(int code) {
        // Unlike the add-members callback, code 404 also gets its own message here; other
        // unmatched codes fall back to the create-team failure text.
        if (code == 404) {
            ToastUtil.showToast(context, "离职人员不能加入该群");
        } else if (code == 414) {
            ToastUtil.showToast(context, "操作失败，暂只支持单次选择200人。\n如需添加更多的人员，可分成多次添加。");
        } else if (code == 403) {
            ToastUtil.showToast(context, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(context, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(context, "您已失去操作权限");
        } else {
            ToastUtil.showToast(context, "创建群失败");
        }
        RemoteSender.sendRemote(10000, 10012, null);
    }

    @Override
    public void onException(Throwable exception) {
        RemoteSender.sendRemote(10000, 10012, null);
    }
}

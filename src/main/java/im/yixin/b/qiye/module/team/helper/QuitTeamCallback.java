/*
 * Handles a quit-team request for one team id. Every outcome closes the progress dialog, and
 * failures add a code-specific toast. Success also calls FNHttpClient.cancelSessionTop for the
 * team, shows the quit message and returns to MainActivity through startWithAppSwitch.
 */
package im.yixin.b.qiye.module.team.helper;

import android.app.Activity;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

//  退出群
public final class QuitTeamCallback implements RequestCallback {
    /**
     * Used only on the success path, where it is passed to cancelSessionTop together with the Team
     * session type.
     */
    final String teamId;
    final Activity activity;

    public QuitTeamCallback(String teamId, Activity activity) {
        this.teamId = teamId;
        this.activity = activity;
    }

    @Override
    public void onFailed(int code) {
        if (code == 403) {
            ToastUtil.showToast(activity, "操作失败");
        } else if (code == 408) {
            ToastUtil.showToast(activity, "网络异常，请稍后再试");
        } else if (code == 802) {
            ToastUtil.showToast(activity, "您已失去操作权限");
        } else {
            // The fallback text comes from a string resource, unlike the literal messages above.
            ToastUtil.showToast(activity, activity.getString(R.string.team_quit_failed));
        }
        ProgressDialogs.dismiss();
    }

    @Override
    public void onException(Throwable exception) {
        ProgressDialogs.dismiss();
    }

    @Override
    public void onSuccess(Object param) {
        ProgressDialogs.dismiss();
        FNHttpClient.cancelSessionTop(teamId, SessionTypeEnum.Team);
        ToastUtil.showToast(activity, activity.getString(R.string.team_quit_success));
        MainActivity.startWithAppSwitch(activity);
    }
}

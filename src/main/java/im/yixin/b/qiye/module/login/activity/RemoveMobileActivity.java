/*
 * Unbinds the user's mobile number. The button shows a progress dialog and calls removeMobile, and
 * onReceiveRemote handles the reply under action 2129. On success the activity finishes, either
 * after logging out for account type 2 or after requesting fresh user info and returning
 * RESULT_OK. On failure it stays open and shows a toast.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.toast.ToastManager;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

/**
 * 解绑手机号码的Activity
 */
public class RemoveMobileActivity extends TActionBarActivity {

    /**
     * Uses request code 2 so the caller can react to RESULT_OK after an unbind.
     */
    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, RemoveMobileActivity.class);
        fromActivity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_mobile);
        findView(R.id.btn_remove_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialogs.show(view.getContext(), "正在解绑...", true);
                // The outcome arrives in onReceiveRemote under action 2129, which dismisses the
                // dialog.
                FNHttpClient.removeMobile();
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote result) {
        if (result.action == 2129) {
            // 解绑手机
            ProgressDialogs.dismiss();
            FNHttpsTrans trans = (FNHttpsTrans) result.getObject();
            if (trans.isSuccess()) {
                // The account type defaults to 1. For type 2 the session is ended through logout.
                // Otherwise the user info is refreshed and the caller gets RESULT_OK.
                if (FNPreferences.ACCOUNT_TYPE.getInt(1) == 2) {
                    LoginFlow.logout(9);
                } else {
                    // 更新个人信息
                    FNHttpClient.getUserInfo(UserSession.getAccount(), null);
                    setResult(RESULT_OK);
                }
                // Both success branches close the screen; the return skips the failure toast.
                finish();
                return;
            }
            // The hint is resolved from the transaction's own action and result code, falling back
            // to a generic retry message.
            String hint = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg(), "解绑失败，请稍后重试");
            ToastManager.getInstance().showText(hint, 1, this);
        }
    }
}

/*
 * Configures the shared login view for entering an account as plain text, with no back button and
 * only the hint area shown.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;

/**
 * 输入账号（邮箱或手机号）的登录首页
 */
public final class AccountLoginView extends LoginView {
    public AccountLoginView(TActionBarActivity activity) {
        super(activity, 1);
        setInputFlags(0);
        setActionTitle(false, "登录");
        setVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        setTexts("登录", "请输入企业邮箱或手机号", "", "", "邮箱/手机号");
        views.submitButton.setText("下一步");
    }
}

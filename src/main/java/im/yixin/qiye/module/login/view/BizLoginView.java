/*
 * Configures the shared login view as a password page with a back button, showing the account
 * above the input and hiding the link and the extra input.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;

/**
 * 企业账号登录：显示账号，输入企业账号的密码
 */
public final class BizLoginView extends LoginView {
    public BizLoginView(TActionBarActivity activity) {
        super(activity, 5);
        setInputFlags(FLAG_PASSWORD);
        setActionTitle(true, "企业账号登录");
        setVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        setTexts("企业账号登录", "请输入企业账号的密码", "", "", "密码");
        views.submitButton.setText("登录");
    }
}

/*
 * Sets up the shared LoginView form once, in the constructor, for the reset-password step:
 * new-password input flag, action title, visibilities, prompt texts and a "完成" submit label.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;

/**
 * 重置密码：为账号输入新密码
 */
public final class ResetPasswordView extends LoginView {
    public ResetPasswordView(TActionBarActivity activity) {
        super(activity, 6);
        setInputFlags(FLAG_NEW_PASSWORD);
        setActionTitle(true, "重置密码");
        setVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        setTexts("重置密码", "请设置 8-16 位新密码", "", "", "新密码");
        views.submitButton.setText("完成");
    }
}

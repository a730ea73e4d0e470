/*
 * Drives both screens of the forgot-password flow from one view. Step 0 shows only the title area,
 * with the code input disabled and the keyboard dismissed. Any other step shows the code-entry
 * screen with a resend link. showStep rebuilds the screen on every call and stores the step at the
 * end, so callers switch screens by calling it again with a new value. The resend link asks for
 * confirmation, then sets resendCodeSent on the hosting LoginActivity and requests a code with
 * type 1 for the current session key.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.qiye.module.login.widget.ResendLinkHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

public final class ForgetPasswordView extends LoginView {
    /**
     * 0 selects the first screen and any other value the code-entry screen. The constructor and
     * showStep both go through showStep, which keeps this field in step with what is shown.
     */
    public int step = 0;

    public ForgetPasswordView(TActionBarActivity activity) {
        super(activity, 4);
        showStep(step);
    }

    public final void showStep(int step) {
        // Only 0 takes this branch, so 1, 2 or a negative value all open the code-entry screen.
        if (step == 0) {
            // 第一步
            setActionTitle(true, activity.getString(R.string.login_txt_fpw_action_title));
            setVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
            setTexts(activity.getString(R.string.login_txt_fpw_title_0), "", "", "", activity.getString(R.string.login_ed_hint));
            activity.dismissKeyboardDelayed(views.codeInput);
            views.codeInput.setEnabled(false);
        } else {
            // init ui
            setInputFlags(FLAG_CODE);
            setActionTitle(true, activity.getString(R.string.login_txt_fpw_action_title));
            setVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
            setTexts(activity.getString(R.string.login_txt_fpw_title), "验证码已发送至:", "", activity.getString(R.string.login_txt_fpw_left_hint),
                    activity.getString(R.string.login_txt_fpw_ed_hint));
            // The input is cleared and re-enabled because step 0 disabled it and an earlier code
            // may still be in it.
            views.codeInput.reset();
            views.codeInput.setText("");
            views.codeInput.setEnabled(true);

            String linkText = views.linkView.getText().toString();
            // A new helper is made on each call and replaces the linkView text and span. The
            // text must contain both marker characters.
            ResendLinkHelper resendLink = new ResendLinkHelper(activity, views.linkView);
            resendLink.linkBetween(linkText, "重", "送");
            resendLink.listener = new ResendLinkHelper.SpanClickListener() {
                @Override
                public void onClick(View widget) {
                    // A click with invalid input is dropped before the confirmation dialog.
                    if (!isInputValid()) {
                        return;
                    }

                    MessageDialogs.showOkCancelDialog(
                            activity, activity.getString(R.string.login_txt_fpw_resend_title),
                            activity.getString(R.string.login_txt_fpw_resend_msg),
                            activity.getString(R.string.login_txt_fpw_resend_ok),
                            activity.getString(R.string.login_txt_fpw_resend_cancel), true, new MessageDialogs.ConfirmCallback() {

                                @Override
                                public void doOkAction() {
                                    ((LoginActivity) activity).resendCodeSent = true;
                                    FNHttpClient.sendCode(LoginState.getInstance().sessionKey, 1, false);
                                }

                                @Override
                                public void doCancelAction() {
                                }
                            }).show();
                }
            };


            // The input is made focusable and the keyboard is raised so the code can be typed
            // straight away.
            views.codeInput.setFocusable(true);
            activity.showKeyboard(true);
        }
        // The step parameter shadows the field, so this line is what records the new screen.
        this.step = step;
    }
}

/*
 * Sets up the code-check login page. It fixes the input to code entry, sets the action title,
 * visibility, texts and hints, and turns part of the link text into a resend link. A click on the
 * link is ignored unless isInputValid() passes. Otherwise it asks for confirmation, and on OK it
 * marks resendCodeSent on the hosting activity and requests a new code for the current session key
 * with type 0. The activity passed in must be a LoginActivity, or the cast in the OK action fails.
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

public final class CodeCheckView extends LoginView {
    public CodeCheckView(TActionBarActivity activity) {
        super(activity, 2);
        // init ui
        setInputFlags(FLAG_CODE);
        setActionTitle(true, this.activity.getString(R.string.login_txt_ck_action_title));
        setVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        setTexts(this.activity.getString(R.string.login_txt_ck_title), this.activity.getString(R.string.login_txt_ck_hint1),
                "", this.activity.getString(R.string.login_txt_ck_left_hint), this.activity.getString(R.string.login_txt_ck_ed_hint));

        // The resend link is built on the current text of linkView, so that text must already
        // contain both marker characters.
        String linkText = views.linkView.getText().toString();
        ResendLinkHelper resendLink = new ResendLinkHelper(this.activity, views.linkView);
        resendLink.linkBetween(linkText, "重", "送");
        resendLink.listener = new ResendLinkHelper.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                // Invalid input ends the click here, so no dialog is shown and no request is made.
                if (!isInputValid()) {
                    return;
                }

                MessageDialogs.showOkCancelDialog(
                        activity, activity.getString(R.string.login_ck_resend_title),
                        activity.getString(R.string.login_ck_resend_msg),
                        activity.getString(R.string.login_ck_resend_ok),
                        activity.getString(R.string.login_ck_resend_cancel), true, new MessageDialogs.ConfirmCallback() {

                            @Override
                            public void doOkAction() {
                                ((LoginActivity) activity).resendCodeSent = true;
                                // The flag is written on the activity before the request goes out.
                                // The second argument is 0 here, while the forgot-password view
                                // passes 1 for the same call.
                                FNHttpClient.sendCode(LoginState.getInstance().sessionKey, 0, false);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            }
        };
    }

}

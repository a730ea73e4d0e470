/*
 * Configures the first login page for password entry, with its action title, texts, button label
 * and a green link colour. reset() restores only the password input flag and leaves the texts and
 * visibility as they are.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

public final class FirstLoginView extends LoginView {
    public FirstLoginView(TActionBarActivity activity) {
        super(activity, 0);
        setActionTitle(true, this.activity.getString(R.string.login_txt_1_action_title));
        resetLayout();
        setInputFlags(FLAG_PASSWORD);
        setVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        setTexts(this.activity.getString(R.string.login_txt_1_title), this.activity.getString(R.string.login_txt_1_hint1),
                "", this.activity.getString(R.string.login_txt_1_left_hint), this.activity.getString(R.string.login_txt_1_ed_hint));
        setButtonText(R.string.login_txt_1_btn_hint);
        // The colour is applied to the whole link view, because no span is built on this page.
        views.linkView.setTextColor(this.activity.getResources().getColor(R.color.fn_green));

    }

    @Override
    public final void reset() {
        // Only the input flag is put back, and the constructor's other settings are not repeated.
        setInputFlags(FLAG_PASSWORD);
    }

}

/*
 * Configures the page for setting a new password. It uses new-password input, an action title with
 * empty text, the first visibility argument set to VISIBLE with the other three GONE, the title,
 * hint and edit texts, and a finish button.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

public final class PasswordView extends LoginView {
    public int step = 0;

    public PasswordView(TActionBarActivity activity) {
        super(activity, 3);
        // The whole page is set up in this one call, and nothing in this class changes it later.
        showPasswordPage();
    }

    public final void showPasswordPage() {
        setInputFlags(FLAG_NEW_PASSWORD);
        setActionTitle(false, "");
        setVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        setTexts(activity.getString(R.string.login_txt_pw_title), activity.getString(R.string.login_txt_pw_hint1),
                "", "", activity.getString(R.string.login_txt_pw_ed_hint));
        setButtonText(R.string.finish);
    }
}

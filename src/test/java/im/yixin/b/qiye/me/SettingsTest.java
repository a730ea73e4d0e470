/*
 * Robolectric tests drive the settings screens opened from the Me tab, with the stub servers
 * started once per class and closed after each test. One test logs out through a confirm dialog
 * and expects the login screen to start and the settings screen to finish. The other walks from
 * settings to account to the password screen and types into its single password field three times:
 * a wrong old password, the right one, then the new one. It checks the password stored on the stub
 * server after each step and restores the original in a finally block, since other tests log in
 * with it.
 */
package im.yixin.b.qiye.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.settings.activity.ModifyPWActivity;
import im.yixin.b.qiye.module.settings.activity.SetAccountActivity;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void logoutFromSettingsOpensTheLoginScreen() {
        Activity main = MeTab.open("alice@example.com", "alice12345");
        Activity settings = MeTab.tap(main, R.id.btn_goto_setting);
        assertEquals(SettingsActivity.class, settings.getClass());

        settings.findViewById(R.id.setting_btn_logout).performClick();
        // The logout button should raise a confirm dialog; getLatestDialog returns the most
        // recently created one, and its positive button confirms the logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.easy_dialog_positive_btn).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);

        // getNextStartedActivity takes the oldest start not yet read from the application's
        // shadow, so the login screen must be the first activity started since the queue was last
        // read.
        Intent login = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordFirst() {
        Activity main = MeTab.open("dave@example.com", "dave12345");
        Activity settings = MeTab.tap(main, R.id.btn_goto_setting);
        Activity account = MeTab.tap(settings, R.id.item_account_setting);
        assertEquals(SetAccountActivity.class, account.getClass());
        final Activity pw = MeTab.tap(account, R.id.item_update_pw);
        assertEquals(ModifyPWActivity.class, pw.getClass());

        // a wrong old password keeps the first step
        type(pw, "wrong-password");
        // After the wrong entry, the server still holds the original password and the description
        // still shows the old-password hint, which shows the screen stayed on its first step.
        assertEquals("dave12345", AppServer.state().findUser("dave@example.com").password);
        assertEquals(pw.getString(R.string.settings_modifypw_txt_hint),
                ((TextView) pw.findViewById(R.id.set_common_txt_des)).getText().toString());

        // The same field first takes the old password and then the new one; after the second entry
        // the screen has up to 10 s to finish before the stored password is checked.
        type(pw, "dave12345");
        type(pw, "dave-new-pw1");
        AppRun.untilFinished(pw, 10000);
        try {
            assertEquals("dave-new-pw1", AppServer.state().findUser("dave@example.com").password);
        } finally {
            // The user record on the stub server is shared, so it is reset even when the assertion
            // fails; otherwise later logins with the old password would break.
            AppServer.state().findUser("dave@example.com").password = "dave12345";
        }
    }

    /**
     * Sets the text, submits it with the keyboard's done action, then waits up to 10 s for the
     * latest dialog to close. The dialog is captured once, right after the action, so a dialog
     * shown later is not waited for. If no dialog was ever created, the condition holds at once.
     */
    private static void type(Activity pw, String text) {
        EditText input = (EditText) pw.findViewById(R.id.set_common_ed_pw);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading == null || !loading.isShowing();
            }
        }, 10000);
    }
}

/*
 * Covers login against the stub servers: account and password, errors on the account and password
 * screens, SMS-code activation and login, a company mail's first login, foreign-phone login with a
 * picked country, and password resets by mail and by SMS. Each flow starts from AppRun.launch and
 * moves from screen to screen with AppRun.submit and Screens.awaitNext. It ends by checking the
 * screen class and, where the server changes, the user record in AppServer.state(). assertStaysOn
 * confirms that a failing step opened no screen.
 */
package im.yixin.b.qiye.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.module.login.CountrysAndRegionsActivity;
import im.yixin.b.qiye.module.login.activity.ForeignPhoneLoginActivity;
import im.yixin.b.qiye.module.login.activity.GetSmsAuthCodeActivity;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.activity.SetCorpUserInfoActivity;
import im.yixin.b.qiye.module.login.activity.SetUserInfoActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.qiye.module.login.view.MySmsCodeInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** The screen opened no other screen (only the system's permission dialog, if any). */
    static void assertStaysOn(Activity screen) {
        // Drains every intent the screen started. An intent naming a component would be an app
        // screen, so only intents without one pass.
        Intent started;
        while ((started = Shadows.shadowOf(screen).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void accountAndPasswordLoginOpensTheMainScreen() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void wrongPasswordShowsTheVerificationErrorAndStays() {
        Activity account = AppRun.next(AppRun.launch());
        Activity password = AppRun.submit(account, "alice@example.com", false);
        EditText input = AppRun.find(password.getWindow().getDecorView(), EditText.class);
        input.setText("alice54321");
        // The password is submitted through the keyboard's done action instead of a button click.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.awaitText(password, "验证失败");
        assertStaysOn(password);
    }

    @Test
    public void accountScreenRejectsABlankAndAnUnknownAccount() {
        Activity account = AppRun.next(AppRun.launch());
        View root = account.getWindow().getDecorView();
        // Three spaces count as blank and get the email-format error. The unknown address then
        // gets the no-account error on the same screen.
        AppRun.find(root, EditText.class).setText("   ");
        AppRun.find(root, Button.class).performClick();
        Screens.awaitText(account, account.getString(R.string.login_error_email_format));

        AppRun.find(root, EditText.class).setText("nobody@example.com");
        AppRun.find(root, Button.class).performClick();
        Screens.awaitText(account, account.getString(R.string.login_error_no_account));
        assertStaysOn(account);
    }

    @Test
    public void smsCodeActivatesAnInvitedAccountWithItsProfile() {
        Activity account = AppRun.next(AppRun.launch());
        // A mobile number on the account screen leads to the SMS screen here, and the assertions
        // below expect this account to end with state 1.
        Activity sms = AppRun.submit(account, "13800000005", false);
        assertEquals(GetSmsAuthCodeActivity.class, sms.getClass());
        Screens.findText(sms.getWindow().getDecorView(), "获取验证码").performClick();
        String code = Screens.awaitCode("13800000005");
        ((MySmsCodeInput) sms.findViewById(R.id.input_code_container)).codeEdit.setText(code);
        sms.findViewById(R.id.login_btn_next).performClick();
        // After a valid code the account is sent to the profile screen; submitting a name and
        // password there finishes activation.
        Activity profile = Screens.awaitNext(sms);
        assertEquals(SetUserInfoActivity.class, profile.getClass());

        ((MyInput) profile.findViewById(R.id.name)).setText("Erin Zhao-Li", "");
        ((MyInput) profile.findViewById(R.id.password)).setText("erin12345", "");
        profile.findViewById(R.id.submit).performClick();
        Activity main = Screens.awaitNext(profile);
        assertEquals(MainActivity.class, main.getClass());
        // The record is found by the mobile and must now have state 1 with the typed name and
        // password.
        ServerState.User erin = AppServer.state().findUser("13800000005");
        assertEquals(1, erin.state);
        assertEquals("Erin Zhao-Li", erin.name);
        assertEquals("erin12345", erin.password);
    }

    @Test
    public void smsCodeAndPasswordLogInAnAccountThatNeedsActivation() {
        // The account starts with no devices recorded, so the single device counted after login
        // comes from this login.
        AppServer.state().findUser("nina").devices.clear();
        Activity sms = openSmsLogin("13800000014");
        ((MyInput) sms.findViewById(R.id.input_password_container)).setText("nina12345", "");
        sms.findViewById(R.id.login_btn_next).performClick();
        Activity main = Screens.awaitNext(sms);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(1, AppServer.state().findUser("nina").devices.size());
        // The sent code is expected to be gone once it has been used.
        assertNull(AppServer.state().loginCommands.sentCode("13800000014"));
    }

    @Test
    public void smsLoginShowsAWrongPasswordUnderThePasswordAndAWrongCodeUnderTheCode() {
        AppServer.state().findUser("nina").devices.clear();
        Activity sms = openSmsLogin("13800000014");
        MyInput password = (MyInput) sms.findViewById(R.id.input_password_container);
        password.setText("nina54321", "");
        sms.findViewById(R.id.login_btn_next).performClick();
        Screens.awaitText(sms, "验证失败");
        // Each error must appear inside its own input: the lookup is limited to the password
        // container, not the whole screen.
        assertNotNull(Screens.findText(password, "验证失败"));

        MySmsCodeInput code = (MySmsCodeInput) sms.findViewById(R.id.input_code_container);
        // A code unlike the sent one is chosen as in the mobile tests. The right password is
        // restored so that only the code is wrong.
        code.codeEdit.setText(code.getCode().equals("111111") ? "222222" : "111111");
        password.setText("nina12345", "");
        sms.findViewById(R.id.login_btn_next).performClick();
        Screens.awaitText(sms, "验证码错误，请确认收到的验证码");
        assertNotNull(Screens.findText(code, "验证码错误，请确认收到的验证码"));
        // Neither failed attempt recorded a device.
        assertTrue(AppServer.state().findUser("nina").devices.isEmpty());
        assertStaysOn(sms);
    }

    /** Types the mobile of an active account that needs activation; the SMS screen sends the code to it. */
    private static Activity openSmsLogin(String mobile) {
        Activity account = AppRun.next(AppRun.launch());
        Activity sms = AppRun.submit(account, mobile, false);
        assertEquals(GetSmsAuthCodeActivity.class, sms.getClass());
        // authType 2 here, against 1 on the reset path below, tells the two SMS flows apart.
        assertEquals(2, ((GetSmsAuthCodeActivity.ExtraData) sms.getIntent().getSerializableExtra("extra_data")).authType);
        Screens.findText(sms.getWindow().getDecorView(), "获取验证码").performClick();
        // the code of an earlier attempt may still be pending: wait until the screen tells this one is sent
        final String sent = sms.getString(R.string.bind_mobile_send_sms_code_ok);
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.equals(Screens.lastToast());
            }
        }, 10000);
        String code = Screens.awaitCode(mobile);
        ((MySmsCodeInput) sms.findViewById(R.id.input_code_container)).codeEdit.setText(code);
        return sms;
    }

    @Test
    public void companyMailAccountLogsInAndSetsItsNameOnFirstLogin() {
        Activity account = AppRun.next(AppRun.launch());
        Activity mailPassword = AppRun.submit(account, "mia@corp.example", false);
        // The password screen for a company mail carries type 5; the reset tests below see types 4
        // and 3 on their forget and reset screens.
        assertEquals(5, mailPassword.getIntent().getIntExtra("type", -1));
        Activity profile = AppRun.submit(mailPassword, "mia12345", false);
        assertEquals(SetCorpUserInfoActivity.class, profile.getClass());

        ((MyInput) profile.findViewById(R.id.name)).setText("Mia Qian-Zhou", "");
        profile.findViewById(R.id.submit).performClick();
        Activity main = Screens.awaitNext(profile);
        assertEquals(MainActivity.class, main.getClass());
        ServerState.User mia = AppServer.state().findUser("mia@corp.example");
        assertEquals(1, mia.state);
        assertEquals("Mia Qian-Zhou", mia.name);
    }

    @Test
    public void foreignPhoneLoginWithACountryPicked() {
        // Screens.open hands back the controller, so the finishing account screen can be paused,
        // stopped and destroyed by hand before the next screen is taken.
        ActivityController<? extends Activity> accountScreen = Screens.open(AppRun.launch());
        Activity account = accountScreen.get();
        Screens.findText(account.getWindow().getDecorView(), "海外手机号登录").performClick();
        // Choosing foreign login finishes the account screen instead of leaving it under the new
        // one.
        assertTrue(account.isFinishing());
        accountScreen.pause().stop().destroy();
        Activity foreign = AppRun.next(account);
        assertEquals(ForeignPhoneLoginActivity.class, foreign.getClass());

        foreign.findViewById(R.id.modify_mobile_txt_country).performClick();
        // The for-result intent is peeked so it stays queued for AppRun.next. It is then passed to
        // returnResult with the picked country.
        Intent pick = Shadows.shadowOf(foreign).peekNextStartedActivityForResult().intent;
        Activity countries = AppRun.next(foreign);
        assertEquals(CountrysAndRegionsActivity.class, countries.getClass());
        List<CountryNameFormatter.Country> list = CountryNameFormatter.getCountries();
        // Scans for dial code 1 without stopping, so the last match wins. us stays -1 if nothing
        // matches.
        int us = -1;
        for (int i = 0; i < list.size(); i++) {
            if ("1".equals(list.get(i).code)) {
                us = i;
            }
        }
        ListView rows = AppRun.find(countries.getWindow().getDecorView(), ListView.class);
        Shadows.shadowOf(rows).performItemClick(us);
        AppRun.returnResult(foreign, pick, countries);
        // The picked dial code shows with a plus sign, so code 1 reads +1.
        assertEquals("+1", ((android.widget.TextView) foreign.findViewById(R.id.modify_mobile_txt_code)).getText().toString());

        ((EditText) foreign.findViewById(R.id.modify_mobile_pf_ed_mobile_1)).setText("4155550106");
        foreign.findViewById(R.id.login_btn_next).performClick();
        Activity password = Screens.awaitNext(foreign);
        assertEquals(LoginActivity.class, password.getClass());
        Activity main = AppRun.submit(password, "frank12345", true);
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        Activity account = AppRun.next(AppRun.launch());
        Activity password = AppRun.submit(account, "jack@example.com", false);
        View root = password.getWindow().getDecorView();
        // The Button found on the password screen opens the forget screen, which carries type 4.
        AppRun.find(root, Button.class).performClick();
        Activity forget = Screens.awaitNext(password);
        assertEquals(4, forget.getIntent().getIntExtra("type", -1));

        AppRun.find(forget.getWindow().getDecorView(), Button.class).performClick();
        String code = Screens.awaitCode("jack@example.com");
        Screens.awaitText(forget, "验证码已发送至:");
        Activity reset = AppRun.submit(forget, code, false);
        assertEquals(3, reset.getIntent().getIntExtra("type", -1));

        EditText input = AppRun.find(reset.getWindow().getDecorView(), EditText.class);
        input.setText("jack54321");
        AppRun.find(reset.getWindow().getDecorView(), Button.class).performClick();
        // The reset is checked first on the server and then by the toast asking for a new login.
        // After that the screen must be finishing and the mailed code no longer pending.
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "jack54321".equals(AppServer.state().findUser("jack").password);
            }
        }, 10000);
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改成功，请重新登录".equals(Screens.lastToast());
            }
        }, 10000);
        assertTrue(reset.isFinishing());
        assertNull(AppServer.state().loginCommands.sentCode("jack@example.com"));
    }

    @Test
    public void forgottenPasswordOfAMobileAccountIsResetWithTheSmsCode() {
        Activity account = AppRun.next(AppRun.launch());
        Activity password = AppRun.submit(account, "13800000010", false);
        AppRun.find(password.getWindow().getDecorView(), Button.class).performClick();
        Activity sms = Screens.awaitNext(password);
        assertEquals(GetSmsAuthCodeActivity.class, sms.getClass());
        // authType 1 marks the reset path, against 2 in openSmsLogin.
        assertEquals(1, ((GetSmsAuthCodeActivity.ExtraData) sms.getIntent().getSerializableExtra("extra_data")).authType);
        Screens.findText(sms.getWindow().getDecorView(), "获取验证码").performClick();
        String code = Screens.awaitCode("13800000010");
        ((MySmsCodeInput) sms.findViewById(R.id.input_code_container)).codeEdit.setText(code);
        sms.findViewById(R.id.login_btn_next).performClick();
        Activity reset = Screens.awaitNext(sms);
        assertEquals(3, reset.getIntent().getIntExtra("type", -1));

        // The record is looked up as jack although this flow starts from 13800000010, so the mail
        // reset test changes the same record. Each test waits for its own new password, so their
        // order does not matter.
        AppRun.find(reset.getWindow().getDecorView(), EditText.class).setText("jack67890");
        AppRun.find(reset.getWindow().getDecorView(), Button.class).performClick();
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "jack67890".equals(AppServer.state().findUser("jack").password);
            }
        }, 10000);
        assertNull(AppServer.state().loginCommands.sentCode("13800000010"));
    }
}

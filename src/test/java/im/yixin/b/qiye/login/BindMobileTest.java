/*
 * Drives the contact bindings reached from the me tab: changing a mobile with an SMS code, keeping
 * the old mobile after a wrong code, removing a mobile, and binding a mail after a taken address
 * is refused. Results are read from the stub server's user records through
 * AppServer.state().findUser. Codes are fetched with Screens.awaitCode for the target number or
 * address. openMobileSetting walks the me tab, the card and its mobile row, and the mobile tests
 * start from the screen it returns.
 */
package im.yixin.b.qiye.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.b.qiye.module.login.activity.BindMobileSettingActivity;
import im.yixin.b.qiye.module.login.activity.ModifyMobileActivity;
import im.yixin.b.qiye.module.login.activity.RemoveMobileActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.qiye.module.login.view.MySmsCodeInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bound mobile, from the me tab's card: changing it with an SMS code, removing it; binding a mail. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    @Test
    public void mobileIsChangedWithTheCodeSentToTheNewNumber() {
        Activity setting = openMobileSetting("leo@example.com", "leo12345");
        setting.findViewById(R.id.btn_bind_update_mobile).performClick();
        final Activity modify = AppRun.next(setting);
        assertEquals(ModifyMobileActivity.class, modify.getClass());

        ((MyInput) modify.findViewById(R.id.input_phone)).setText("13900000012", "");
        // The code goes to the new number, not the current one, and it is read back for that new
        // number.
        Screens.findText(modify.getWindow().getDecorView(), "获取验证码").performClick();
        confirmDialog("确定");
        String code = Screens.awaitCode("13900000012");
        ((MySmsCodeInput) modify.findViewById(R.id.input_code)).codeEdit.setText(code);
        modify.findViewById(R.id.change).performClick();
        // The server record is checked only after the screen finishes. Country code 86 is expected
        // although only the number was typed.
        AppRun.untilFinished(modify, 10000);
        ServerState.User leo = AppServer.state().findUser("leo@example.com");
        assertEquals("13900000012", leo.mobile);
        assertEquals("86", leo.countryCode);
    }

    @Test
    public void wrongCodeLeavesTheMobileAndShowsTheError() {
        Activity setting = openMobileSetting("carol@example.com", "carol12345");
        setting.findViewById(R.id.btn_bind_update_mobile).performClick();
        final Activity modify = AppRun.next(setting);
        ((MyInput) modify.findViewById(R.id.input_phone)).setText("13900000003", "");
        Screens.findText(modify.getWindow().getDecorView(), "获取验证码").performClick();
        confirmDialog("确定");
        String code = Screens.awaitCode("13900000003");
        // Picks a code that differs from the sent one: 111111, or 222222 when the real code
        // happens to be 111111.
        String wrong = code.equals("111111") ? "222222" : "111111";
        ((MySmsCodeInput) modify.findViewById(R.id.input_code)).codeEdit.setText(wrong);
        modify.findViewById(R.id.change).performClick();
        Screens.awaitText(modify, "验证码错误，请确认收到的验证码");
        // The account's mobile stays the one it had before the attempt.
        assertEquals("13800000003", AppServer.state().findUser("carol@example.com").mobile);
    }

    @Test
    public void mobileIsRemovedWhenTheAccountHasAMail() {
        Activity setting = openMobileSetting("kate@example.com", "kate12345");
        // isShown also requires every parent to be visible, so this checks that the button is
        // actually on screen for this account.
        View remove = setting.findViewById(R.id.btn_remove_mobile);
        assertTrue(remove.isShown());
        remove.performClick();
        final Activity confirm = AppRun.next(setting);
        assertEquals(RemoveMobileActivity.class, confirm.getClass());
        confirm.findViewById(R.id.btn_remove_mobile).performClick();
        AppRun.untilFinished(confirm, 10000);
        // A removed mobile is stored as an empty string, not null.
        assertEquals("", AppServer.state().findUser("kate@example.com").mobile);
    }

    @Test
    public void mailIsBoundWithTheCodeSentToAFreeAddress() {
        Activity main = MeTab.open("frank@example.com", "frank12345");
        // the card's email row is read-only, so the screen is opened as its start() does
        BindMailActivity.start(main);
        final Activity bind = AppRun.next(main);
        MyInput mail = (MyInput) bind.findViewById(R.id.input_mail);
        // An address already held by another account is refused first, and the same screen takes a
        // second try.
        mail.setText("grace@example.com", "");
        bind.findViewById(R.id.right_btn).performClick();
        Screens.awaitText(bind, "数据已存在");

        mail.setText("frank.miller@mail.example", "");
        bind.findViewById(R.id.right_btn).performClick();
        // input_code exists only after the screen moves to its code step, so it is waited for
        // before the code is typed.
        String code = Screens.awaitCode("frank.miller@mail.example");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.findViewById(R.id.input_code) != null;
            }
        }, 10000);
        ((MyInput) bind.findViewById(R.id.input_code)).setText(code, "");
        bind.findViewById(R.id.right_btn).performClick();
        AppRun.untilFinished(bind, 10000);
        assertEquals("frank.miller@mail.example", AppServer.state().findUser("frank").email);
    }

    /** Logs in, opens the me tab, the card and its mobile row. */
    private static Activity openMobileSetting(String account, String password) {
        Activity main = MeTab.open(account, password);
        main.findViewById(R.id.btn_goto_card).performClick();
        Activity card = Screens.awaitNext(main);
        final ListView list = (ListView) card.findViewById(R.id.listview);
        // Rebuilds each card row with getView and looks for the title 手机 with ASCII and
        // ideographic spaces removed, because the title may be padded with either. The index stays
        // -1 if no row matches.
        final int[] row = {-1};
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View v = list.getAdapter().getView(i, null, list);
                    TextView title = (TextView) v.findViewById(R.id.item_title);
                    if (title != null && title.getText().toString().replace(" ", "")
                            .replace("\u3000", "").equals("手机")) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
        // The adapter index found is used both as position and as id for the click.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        Activity setting = Screens.awaitNext(card);
        assertEquals(BindMobileSettingActivity.class, setting.getClass());
        return setting;
    }

    /**
     * Presses the button with the given text in the most recently shown dialog, so it must follow
     * the step that opens that dialog.
     */
    private static void confirmDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.findText(dialog.getWindow().getDecorView(), button).performClick();
    }
}

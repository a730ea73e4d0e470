/*
 * Robolectric tests of logging a web client in by scanning a code from the stub server. Each test
 * asks AppServer for a new web-login code, logs a user in and feeds that text to the scanner. The
 * tests then drive the confirm screen and check what the stub server recorded for the code. The
 * servers start once per class, and AppRun.closeAll runs after each test.
 */
package im.yixin.b.qiye.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.me.QrScanTest;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.module.main.activity.WebLoginActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void scanningAWebLoginCodeAndConfirmingLogsTheWebClientIn() {
        String qr = AppServer.state().syncCommands.newWebLogin("login");
        // The code is everything after "code=", since that marker is 5 characters long; for
        // "...?code=abc" the result is "abc". The same value keys the server's login state.
        String code = qr.substring(qr.indexOf("code=") + 5);
        final Activity confirm = scan(qr);
        assertEquals(confirm.getString(R.string.web_login_confirm),
                ((TextView) confirm.findViewById(R.id.multiport_desc_text)).getText().toString());
        // Scanning alone moves the server's state for the code to "scanned", before the user has
        // pressed anything.
        assertEquals("scanned", AppServer.state().syncCommands.webLoginState(code));

        confirm.findViewById(R.id.login_btn).performClick();
        // The confirm screen is waited on until it finishes, with 5000 as the limit; only then is
        // the server state read as "confirmed".
        AppRun.untilFinished(confirm, 5000);
        assertEquals("confirmed", AppServer.state().syncCommands.webLoginState(code));
    }

    @Test
    public void confirmingACodeTheWebPageDroppedShowsTheError() {
        // A "pclogin" code is expected to show the PC wording on the confirm screen, where the
        // "login" code in the other test shows the web wording.
        String qr = AppServer.state().syncCommands.newWebLogin("pclogin");
        final Activity confirm = scan(qr);
        assertEquals(confirm.getString(R.string.pc_login_confirm),
                ((TextView) confirm.findViewById(R.id.multiport_desc_text)).getText().toString());
        // The code is expired after the confirm screen is already open, so the scan succeeds and
        // only the confirm request meets the dropped code.
        AppServer.state().syncCommands.expireWebLogin(qr.substring(qr.indexOf("code=") + 5));

        confirm.findViewById(R.id.login_btn).performClick();
        // The relogin button becoming visible marks the error state; the panel and error-text
        // checks after it rely on that state having been reached.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.findViewById(R.id.relogin_btn).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        assertEquals(View.GONE, confirm.findViewById(R.id.login_panel).getVisibility());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm_login_error_text).getVisibility());
    }

    /** Logs in, opens the scanner from the sessions tab's menu and scans the text; returns the next screen. */
    private static Activity scan(String qr) {
        final Activity scanner = QrScanTest.openScanner("alice@example.com", "alice12345");
        assertEquals(CaptureQRCodeActivity.class, scanner.getClass());
        ((QRCodeView.Delegate) scanner).onScanQRCodeSuccess(qr);
        Activity confirm = MeTab.waitNext(scanner);
        assertEquals(WebLoginActivity.class, confirm.getClass());
        return confirm;
    }

}

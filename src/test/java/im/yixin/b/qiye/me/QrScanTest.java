/*
 * Robolectric tests of the QR scanner opened from the plus menu of the sessions tab. openScanner
 * logs in, clicks the popup menu entry tagged 3001 and returns the next screen; WebLoginTest
 * reuses it. Scan results are injected through ZXingView.handScanResult rather than a camera. The
 * eLearning tests depend on which courses the stub server has opened.
 */
package im.yixin.b.qiye.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.module.barcode.activity.ElearningSignResultActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Logs in and opens the scanner from the plus menu of the sessions tab. */
    public static Activity openScanner(String account, String password) {
        Activity main = AppRun.login(account, password);
        // Clicking the header's right button opens a popup; it is taken as the application's
        // latest popup window, so no other popup may open in between.
        main.findViewById(R.id.right).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        // Every entry whose tag equals 3001 is clicked, with a null view; the returned screen is
        // whatever AppRun.next reports as started from main.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((PopupMenuItem) menu.getAdapter().getItem(i)).tag == 3001) {
                menu.performItemClick(null, i, i);
            }
        }
        return AppRun.next(main);
    }

    @Test
    public void scannedLinkOpensAfterConfirming() {
        final Activity scanner = openScanner("alice@example.com", "alice12345");
        assertEquals(CaptureQRCodeActivity.class, scanner.getClass());
        ZXingView camera = (ZXingView) scanner.findViewById(R.id.zxingview);
        // A plain link is expected to be accepted, returning true, and to raise a confirmation
        // dialog instead of opening at once.
        assertEquals(true, camera.handScanResult("https://www.example.com/page"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.easy_dialog_positive_btn).performClick();
        // A one-element array lets the anonymous callable hand the started intent back, since the
        // captured local must be final.
        final Intent[] opened = new Intent[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so it is polled until one appears or
                // the 5000 limit is reached.
                opened[0] = Shadows.shadowOf(scanner).getNextStartedActivity();
                return opened[0] != null;
            }
        }, 5000);
        // The screen is compared by class name string rather than by class object.
        assertEquals("im.yixin.b.qiye.module.webview.WebViewActivity", opened[0].getComponent().getClassName());
    }

    @Test
    public void elearningSignInShowsItsResult() {
        // The course must be opened on the server before the scan, or the sign-in would take the
        // failing path tested below.
        AppServer.state().meCommands.openCourse("C42");
        final Activity scanner = openScanner("bob@example.com", "bob12345");
        ZXingView camera = (ZXingView) scanner.findViewById(R.id.zxingview);
        assertEquals(true, camera.handScanResult("https://elearning.example/sign?courseScheduleCode=C42"));
        Activity result = MeTab.waitNext(scanner);
        assertEquals(ElearningSignResultActivity.class, result.getClass());
        assertEquals("签到成功!", ((TextView) result.findViewById(R.id.tv_status)).getText().toString());
        long bob = AppServer.state().findUser("bob@example.com").uid;
        // Long.valueOf makes both sides boxed Longs so assertEquals compares the uid with the
        // list's first entry by value.
        assertEquals(Long.valueOf(bob), AppServer.state().meCommands.signedIn("C42").get(0));
    }

    @Test
    public void elearningSignInToAnUnknownCourseFails() {
        final Activity scanner = openScanner("carol@example.com", "carol12345");
        ZXingView camera = (ZXingView) scanner.findViewById(R.id.zxingview);
        // "NOPE" was never opened on the server; the return value is not checked here, only the
        // failure text on the result screen.
        camera.handScanResult("https://elearning.example/sign?courseScheduleCode=NOPE");
        Activity result = MeTab.waitNext(scanner);
        assertEquals("签到失败", ((TextView) result.findViewById(R.id.tv_status)).getText().toString());
    }
}

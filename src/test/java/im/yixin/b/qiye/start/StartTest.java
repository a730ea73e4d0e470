/*
 * Runs the welcome screen under Robolectric against the loopback servers, which are started once
 * per class, and checks where it routes: with no stored account it goes to the login screen with
 * type extra 1, and after a login it goes to the main screen. Each test closes the screens it
 * opened.
 */
package im.yixin.b.qiye.start;

import android.app.Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;

import static org.junit.Assert.assertEquals;

/** WelcomeActivity routes by the stored account: none opens the login screen, one the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    @Test
    public void freshInstallOpensTheAccountLoginScreen() {
        Activity welcome = AppRun.launch();
        Activity next = AppRun.next(welcome);
        assertEquals(LoginActivity.class, next.getClass());
        // The welcome screen passes type 1 to the login screen; the default of -1 makes a missing
        // extra fail this check.
        assertEquals(1, next.getIntent().getIntExtra("type", -1));
        assertEquals(true, welcome.isFinishing());
    }

    @Test
    public void storedAccountOpensTheMainScreen() {
        // Logging in first stores an account, so the launch that follows takes the stored-account
        // path.
        AppRun.login("bob@example.com", "bob12345");
        Activity welcome = AppRun.launch();
        Activity next = AppRun.next(welcome);
        assertEquals(MainActivity.class, next.getClass());
    }
}

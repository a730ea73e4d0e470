package im.yixin.b.qiye.start;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import im.yixin.b.qiye.AppRun;

/**
 * The app's start (README): FNApplication from the manifest, then WelcomeActivity with the
 * launcher intent, with the servers' stand-ins on loopback. It follows each screen the app opens,
 * prints its class and saves a screenshot under target/screens/. With the system property
 * start.login=account:password it first logs in through the login screens, then opens the
 * launcher again, which leads to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @Test
    public void start() throws Exception {
        String login = System.getProperty("start.login", "");
        int colon = login.indexOf(':');
        if (colon > 0) {
            Activity main = AppRun.login(login.substring(0, colon), login.substring(colon + 1));
            System.out.println("logged in as " + login.substring(0, colon) + ": " + main.getClass().getName());
        }
        Activity activity = AppRun.launch();
        int n = 0;
        while (activity != null && n < 10) {
            System.out.println("screen " + n + ": " + activity.getClass().getName());
            System.out.println("  saved " + AppRun.screenshot(activity, n + "-" + activity.getClass().getSimpleName()));
            activity = AppRun.next(activity);
            n++;
        }
    }
}

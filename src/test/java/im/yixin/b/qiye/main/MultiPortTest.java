/*
 * Tests multi-device login with the stub NIM server after logging in as Alice. In the first test
 * the server reports another client, the notify bar appears with its description, and the detail
 * screen opened from it logs that client out, which hides the bar. In the second test a kick-out
 * from the server finishes main, starts the login screen and stores LOGOUTTYPE 4.
 */
package im.yixin.b.qiye.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MultiPortActivity;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultiPortTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void anotherClientOnlineShowsOnTheSessionsTabAndCanBeKickedOut() {
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        // Clears earlier clients so that only the one delivered next decides what the bar shows.
        NimServer.clearClients();
        // The bar is expected to read multiport_logging followed by computer_version for the
        // client delivered with 4.
        NimServer.deliverOtherClient(4);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.multiport_notify_bar).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        assertEquals(main.getString(R.string.multiport_logging) + main.getString(R.string.computer_version),
                ((TextView) main.findViewById(R.id.multiport_desc_label)).getText().toString());

        main.findViewById(R.id.multiport_notify_bar).performClick();
        final Activity port = AppRun.next(main);
        assertEquals(MultiPortActivity.class, port.getClass());
        assertEquals(port.getString(R.string.computer_version_show),
                ((TextView) port.findViewById(R.id.multiport_desc_text)).getText().toString());
        port.findViewById(R.id.multiport_loginout).performClick();
        // Passes only when the port screen is finishing and the bar is GONE; INVISIBLE would not
        // count.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return port.isFinishing()
                        && main.findViewById(R.id.multiport_notify_bar).getVisibility() == View.GONE;
            }
        }, 5000);
    }

    @Test
    public void beingKickedOutByAnotherDeviceReturnsToTheLoginScreen() {
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        NimServer.kickOut();
        // Main finishes on its own, so the login screen's intent is read from the application's
        // shadow rather than from main's.
        AppRun.untilFinished(main, 5000);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes the assert fail if the logout type was never written.
        assertEquals(4, FNPreferences.LOGOUTTYPE.getInt(-1));
    }
}

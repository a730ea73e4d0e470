/*
 * Tests how the logged-in app handles pushes and notifications. A message from Carol should post a
 * notification whose tap, replayed through WelcomeActivity, reaches MainActivity, which then
 * starts Carol's P2P chat. A vendor push click is handled only when it carries both a session id
 * and a session type, and it then goes through the same entrance. A custom notification with
 * command 7018 logs the user out with LOGOUTTYPE 6 and starts the login screen.
 */
package im.yixin.b.qiye.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushAndNotificationTest {
    /**
     * Carol's account id in the stub server; it is both the sender and the session id the chat
     * intent must carry.
     */
    private static final String CAROL = "10003";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void aReceivedMessageIsNotifiedAndTappingTheNotificationOpensItsSession() {
        AppRun.login("alice@example.com", "alice12345");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NimServer.deliverMessage(CAROL, MessageBuilder.createTextMessage(CAROL, SessionTypeEnum.P2P, "lunch?"));
        // Waits up to 5000 ms until the notification manager holds at least one notification.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Shadows.shadowOf(nm).getAllNotifications().isEmpty();
            }
        }, 5000);
        List<Notification> all = Shadows.shadowOf(nm).getAllNotifications();
        // Takes the newest notification, since earlier ones may already be posted.
        Notification n = all.get(all.size() - 1);
        assertTrue(String.valueOf(Shadows.shadowOf(n).getContentText()).contains("lunch?"));

        // getSavedIntent returns the intent wrapped by the PendingIntent, and building
        // WelcomeActivity with it stands in for the user's tap.
        Intent tapped = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, tapped).setup().get();
        Activity main = AppRun.next(welcome);
        assertEquals(MainActivity.class, main.getClass());
        // MainActivity is expected to start the chat itself, with Carol's id in the "account"
        // extra.
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(CAROL, chat.getStringExtra("account"));
    }

    @Test
    public void aVendorPushClickOpensTheEntranceOnlyWithASession() {
        AppRun.login("alice@example.com", "alice12345");
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<String, String>();
        data.put("sessionID", CAROL);
        // With only sessionID in the data, the handler returns false and starts nothing.
        assertFalse(NIMPushClient.getMixPushMessageHandler().onNotificationClicked(app, data));

        // The session type is passed as the enum's numeric value written as a string; with it
        // present the handler returns true and starts WelcomeActivity from the application
        // context.
        data.put("sessionType", String.valueOf(SessionTypeEnum.P2P.getValue()));
        assertTrue(NIMPushClient.getMixPushMessageHandler().onNotificationClicked(app, data));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        Activity main = AppRun.next(Robolectric.buildActivity(WelcomeActivity.class, started).setup().get());
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CAROL, chat.getStringExtra("account"));
    }

    @Test
    public void aKickOutPushFromTheServerLogsOut() {
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        // The payload goes as a P2P custom notification from account 10000 to 10001. The test
        // expects LOGOUTTYPE 6 afterwards, unlike the 4 left by the other-device kick-out.
        NimServer.deliverCustomNotification("10000", "10001", SessionTypeEnum.P2P, "{\"cmd\":7018,\"type\":1}");
        AppRun.untilFinished(main, 5000);
        assertEquals(6, FNPreferences.LOGOUTTYPE.getInt(-1));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

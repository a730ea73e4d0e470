/*
 * Checks the urgent-message flow for a P2P text whose remote extension sets reminder to true. Once
 * the stub server delivers it, UrgeManager must report an active urge for the sender's session
 * within 5000 ms. Opening that chat through SessionLauncher must then end the urge. Servers start
 * once per class and AppRun.closeAll runs after the test.
 */
package im.yixin.b.qiye.session;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.qiye.module.session.SessionLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UrgeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @org.junit.After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void anUrgentMessageRingsUntilTheChatIsOpened() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        IMMessage urgent = MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, "call me now");
        Map<String, Object> ext = new HashMap<>();
        ext.put("reminder", true);
        urgent.setRemoteExtension(ext);
        NimServer.deliverMessage("10002", urgent);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UrgeManager.getInstance().hasActiveUrge();
            }
        }, 5000);
        assertEquals("10002", UrgeManager.getInstance().sessionId);

        SessionLauncher.start(main, "10002", false);
        // The chat activity started by the launcher is taken here, and the urge is expected to be
        // gone by the time this returns.
        AppRun.next(main);
        assertFalse(UrgeManager.getInstance().hasActiveUrge());
    }
}

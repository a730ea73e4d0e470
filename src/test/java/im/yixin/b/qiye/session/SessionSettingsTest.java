/*
 * Checks the chat settings screens reached from the first action-bar menu item. The tests cover
 * clearing history behind a confirm dialog, muting a contact, sticking a session on top, and a
 * news session whose settings hide clearing and search. Stub servers start once per class and
 * AppRun.closeAll runs after each test. Toggles are flipped by synthetic touches from tap. Their
 * effects are read back from the NIM friend service, the stub app server and the local store
 * rather than from the views.
 */
package im.yixin.b.qiye.session;

import android.app.Activity;
import android.view.View;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.b.qiye.module.session.activity.MessageInfoActivity;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.activity.SpecailContactMessageActivity;
import im.yixin.b.qiye.module.session.activity.SpecialSessionSettingActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionSettingsTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @org.junit.After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void chatSettingsClearTheHistoryAfterConfirmingAndTheOpenChatShowsNone() {
        P2PMessageActivity chat = P2PChatTest.openChat("10004");
        P2PChatTest.typeAndSend(chat, "to be cleared");
        assertEquals("to be cleared", P2PChatTest.last("10004").getContent());

        // Menu item 0 opens MessageInfoActivity for a P2P chat, which the next assertion checks.
        Shadows.shadowOf(chat).clickMenuItem(0);
        Activity info = AppRun.next(chat);
        assertEquals(MessageInfoActivity.class, info.getClass());
        info.findViewById(R.id.clear_message_record).performClick();
        // Clearing happens only after the dialog's positive button is pressed. Afterwards the
        // store has no last message for the contact and the open chat's list is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        assertNull(P2PChatTest.last("10004"));
        assertTrue(P2PChatTest.shown(chat).isEmpty());
    }

    /** A finger taps the switch near its left edge (every release toggles it). */
    private static void tap(View view) {
        // Both events share t as their down time, and the up event comes 50 ms later at the same
        // point (1, 1). The view therefore sees one short press rather than a drag.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void chatSettingsMuteTheContactAndSetTheSessionOnTop() {
        P2PMessageActivity chat = P2PChatTest.openChat("10003");
        P2PChatTest.typeAndSend(chat, "about the settings");
        Shadows.shadowOf(chat).clickMenuItem(0);
        Activity info = AppRun.next(chat);

        tap(info.findViewById(R.id.user_profile_toggle));
        // One tap turns message notification off for the contact.
        assertFalse(NIMClient.getService(FriendService.class).isNeedMessageNotify("10003"));

        tap(info.findViewById(R.id.stick_session_top));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sticking on top is confirmed in two places within 10000 ms. The stub server must
                // record the sync command for the pair of ids, and the local recent entry must be
                // marked top.
                return AppServer.state().syncCommands.isTop("10001", "10003")
                        && RecentManager.isTop(NimCore.store().recent("10003", SessionTypeEnum.P2P));
            }
        }, 10000);

        // A second tap on the same toggle must turn notification back on.
        tap(info.findViewById(R.id.user_profile_toggle));
        assertTrue(NIMClient.getService(FriendService.class).isNeedMessageNotify("10003"));
    }

    @Test
    public void newsSessionShowsServerMessagesWithoutInputAndOffersNoClearing() {
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        // The message is delivered before the session opens, so the screen must show history that
        // is already stored rather than a live push.
        NimServer.deliverMessage("5", MessageBuilder.createTextMessage("5", SessionTypeEnum.P2P, "Quarterly results out"));
        SessionLauncher.start(main, "5", false);
        // Opening this session id yields SpecailContactMessageActivity rather than the P2P chat,
        // and its bottom input layout is gone.
        final SpecailContactMessageActivity news = (SpecailContactMessageActivity) AppRun.next(main);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return P2PChatTest.showsText(news.findViewById(R.id.messageListView), "Quarterly results out");
            }
        }, 5000);
        assertEquals(View.GONE, news.findViewById(R.id.messageActivityBottomLayout).getVisibility());
        assertEquals("新闻公告", news.getSupportActionBar().getTitle().toString());

        Shadows.shadowOf(news).clickMenuItem(0);
        Activity settings = AppRun.next(news);
        assertEquals(SpecialSessionSettingActivity.class, settings.getClass());
        // Clearing and search are hidden for this session while the stick panel stays visible. The
        // delivered message also remains the last one stored.
        assertEquals(View.GONE, settings.findViewById(R.id.clear_message_record).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.search_message_content).getVisibility());
        assertTrue(settings.findViewById(R.id.stick_panel).getVisibility() == View.VISIBLE);
        assertEquals("Quarterly results out", NimCore.store().lastMessage("5", SessionTypeEnum.P2P).getContent());
    }
}

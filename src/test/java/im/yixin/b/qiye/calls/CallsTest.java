package im.yixin.b.qiye.calls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.session.P2PChatTest;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One-to-one calls: Alice calls Bob from their chat, and Bob's call reaches Alice. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    static final String BOB = "10002";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
        AVChatManager.getInstance().hangUp2(AVChatManager.getInstance().getCurrentChatId(), null);
    }

    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Alice's chat with Bob. */
    static Activity chatWithBob() {
        return P2PChatTest.openChat(BOB);
    }

    /** Taps the plus menu's action with the label. */
    public static void tapAction(final Activity chat, int labelRes) {
        final String label = chat.getString(labelRes);
        if (withText(chat.getWindow().getDecorView(), label) == null) {
            chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        }
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(chat.getWindow().getDecorView(), label) != null;
            }
        }, 5000);
        View cell = withText(chat.getWindow().getDecorView(), label);
        while (!(cell.getParent() instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        GridView actions = (GridView) cell.getParent();
        actions.performItemClick(cell, actions.getPositionForView(cell), 0);
    }

    /** Alice's call from the chat's plus menu (audio_call or video_call), once it rings at Bob's side. */
    static Activity callBob(Activity chat, int labelRes) {
        tapAction(chat, labelRes);
        Activity call = AppRun.next(chat);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AVChatManager.getInstance().getCurrentChatId() != 0;
            }
        }, 5000);
        return call;
    }

    /** From the chat's plus menu Alice starts an audio call: Bob is called, and hanging up ends it. */
    @Test
    public void audioCallFromTheChat() {
        Activity call = callBob(chatWithBob(), R.string.audio_call);
        assertEquals(AVChatActivity.class, call.getClass());
        View root = call.getWindow().getDecorView();
        assertEquals(View.VISIBLE, call.findViewById(R.id.avchat_audio_layout).getVisibility());
        assertNotNull(withText(root, call.getString(R.string.avchat_wait_recieve)));

        // the keys read on the call screen's light background
        assertNotEquals(Color.WHITE, withText(root, "挂断").getCurrentTextColor());
        withText(root, "挂断").performClick();
        assertTrue(call.isFinishing());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }

    /**
     * Alice video-calls Bob: his name shows while it rings; Bob answers and the call connects (its
     * time runs, the call keys show); Bob hangs up and the call screen closes.
     */
    @Test
    public void videoCallConnectsAndBobHangsUp() {
        final Activity call = callBob(chatWithBob(), R.string.video_call);
        final View root = call.getWindow().getDecorView();
        assertNotNull(withText(root, "Bob Li"));
        assertNotNull(withText(root, call.getString(R.string.avchat_wait_recieve)));

        NimServer.deliverCallAnswer(BOB, AVChatEventType.CALLEE_ACK_AGREE);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.find(root, Chronometer.class) != null;
            }
        }, 5000);
        assertNull(withText(root, call.getString(R.string.avchat_wait_recieve)));
        assertNotNull(withText(root, "切到语音"));
        assertNotNull(withText(root, "Bob Li"));

        NimServer.deliverHangUp(BOB);
        AppRun.untilFinished(call, 5000);
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }

    /**
     * Bob rejects Alice's call: her screen says so and closes 3 s later; a later call that nobody
     * answers says that once its wait runs out.
     */
    @Test
    public void endedCallTellsWhy() {
        Activity chat = chatWithBob();
        final Activity rejected = callBob(chat, R.string.audio_call);
        NimServer.deliverCallAnswer(BOB, AVChatEventType.CALLEE_ACK_REJECT);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(rejected.getWindow().getDecorView(), rejected.getString(R.string.avchat_peer_reject)) != null;
            }
        }, 5000);
        assertNull(withText(rejected.getWindow().getDecorView(), rejected.getString(R.string.avchat_wait_recieve)));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(rejected.isFinishing());
        AppRun.closeFinished();

        Activity unanswered = callBob(chat, R.string.audio_call);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertNotNull(withText(unanswered.getWindow().getDecorView(), unanswered.getString(R.string.avchat_no_pick_up)));
    }

    /** While Alice is in an audio call, a video call from the chat is refused with a toast. */
    @Test
    public void noSecondCallDuringACall() {
        Activity chat = chatWithBob();
        tapAction(chat, R.string.audio_call);
        assertEquals(AVChatActivity.class, AppRun.next(chat).getClass());
        tapAction(chat, R.string.video_call);
        assertNull(AppRun.next(chat));
        assertNotNull(AppRun.withText(ShadowToast.getLatestToast().getView(), "您在网络通话中，请稍后再试", true));
    }

    /** Bob calls Alice: the incoming call screen rings, and answering connects it as the current call. */
    @Test
    public void incomingCallIsAnswered() {
        AppRun.login("alice@example.com", "alice12345");
        // the screens before this one close, as Android closes the finished welcome screen
        AppRun.closeAll();
        NimServer.deliverIncomingCall(BOB, AVChatType.AUDIO);
        final Intent[] started = new Intent[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the launcher waits 200 ms on the main looper's clock
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null && AVChatActivity.class.getName().equals(started[0].getComponent().getClassName());
            }
        }, 5000);
        ActivityController<AVChatActivity> screen = Robolectric.buildActivity(AVChatActivity.class, started[0]).setup();
        Activity call = screen.get();
        try {
            final View root = call.getWindow().getDecorView();
            assertNotNull(withText(root, call.getString(R.string.avchat_audio_call_request)));
            withText(root, "接听").performClick();
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AVChatManager.getInstance().getCurrentChatId() != 0;
                }
            }, 5000);
            // answering establishes the call: its time runs
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppRun.find(root, Chronometer.class) != null;
                }
            }, 5000);
            assertEquals(null, withText(root, "接听"));
        } finally {
            screen.pause().stop().destroy();
        }
    }
}

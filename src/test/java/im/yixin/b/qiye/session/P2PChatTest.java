/*
 * Exercises an open one-to-one chat as the logged-in user: sending text and emoji, receiving,
 * copying, deleting, drafts, revokes, read receipts and loading older history. Each test logs in
 * with AppRun, opens the chat through SessionLauncher and reads results from NimCore's store and
 * from the views, while NimServer plays the other side by delivering messages, revokes and
 * receipts. Server events are awaited with AppRun.idleUntil and a time limit instead of being
 * checked at once. The static helpers here, with BOB, are also used by the other session tests.
 */
package im.yixin.b.qiye.session;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.b.qiye.module.sticker.view.EmoticonPickerView;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.DraftManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class P2PChatTest {
    /**
     * Account id of the partner most tests chat with.
     */
    static final String BOB = "10002";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @org.junit.After
    public void close() {
        AppRun.closeAll();
    }

    static IMMessage last(String account) {
        // Newest stored message of the P2P session with the account, read from NimCore's store
        // rather than from the list.
        return NimCore.store().lastMessage(account, SessionTypeEnum.P2P);
    }

    /** Logs alice in and opens the chat with the account as SessionLauncher does from her contacts. */
    public static P2PMessageActivity openChat(String account) {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        SessionLauncher.start(main, account, false);
        return (P2PMessageActivity) AppRun.next(main);
    }

    /**
     * Appends rather than replaces, so text already in the input, such as a picked emoji, is sent
     * with it.
     */
    static void typeAndSend(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).append(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
    }

    /** The messages the chat's list shows. */
    static List<IMMessage> shown(P2PMessageActivity chat) {
        // The condition is true from the start, so the wait ends at its first check; the method
        // then returns the MessageView's own list object, not a copy, so later edits to it show
        // through.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);
        return chat.fragment.getMessageView().messages;
    }

    /**
     * Depth-first search for a TextView that contains the text and is shown; isShown also needs
     * every ancestor visible and attached, so this suits views inside the activity's window rather
     * than detached item views.
     */
    static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sendsTextAndEmojiToBob() {
        final P2PMessageActivity chat = openChat(BOB);
        typeAndSend(chat, "hello bob");
        // Checked right after the click, with no wait for the server.
        assertEquals("hello bob", last(BOB).getContent());

        chat.findViewById(R.id.emoji_button).performClick();
        GridView emoji = AppRun.find(chat.findViewById(R.id.emoticon_picker_view), GridView.class);
        // Grid item 0 of the emoticon picker puts its emoji text in the input; typeAndSend then
        // appends " hi", so the content sent is that text, a space and "hi", and the input is
        // empty afterwards.
        emoji.performItemClick(null, 0, 0);
        typeAndSend(chat, " hi");
        assertEquals("[微笑] hi", last(BOB).getContent());
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
        List<IMMessage> list = shown(chat);
        assertEquals("[微笑] hi", list.get(list.size() - 1).getContent());
        assertTrue(showsText(chat.findViewById(R.id.messageListView), "hello bob"));
    }

    @Test
    public void bobsReplyAppearsInTheOpenChatWithoutUnread() {
        final P2PMessageActivity chat = openChat(BOB);
        // Delivered while the chat is open; once the text shows, the recent entry for the account
        // must report no unread messages.
        NimServer.deliverMessage(BOB, MessageBuilder.createTextMessage(BOB, SessionTypeEnum.P2P, "hi alice"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsText(chat.findViewById(R.id.messageListView), "hi alice");
            }
        }, 5000);
        assertEquals(0, NimCore.store().recent(BOB, SessionTypeEnum.P2P).getUnreadCount());
    }

    @Test
    public void longPressMenuCopiesAndDeletes() {
        P2PMessageActivity chat = openChat(BOB);
        typeAndSend(chat, "copy me");
        typeAndSend(chat, "delete me");
        MessageView view = chat.fragment.getMessageView();
        List<IMMessage> list = shown(chat);
        IMMessage copy = list.get(list.size() - 2);
        IMMessage delete = list.get(list.size() - 1);

        // Menu items are picked by index: 0 copies the text to the clipboard, 1 deletes; the
        // deleted message must leave both store and list, leaving "copy me" as the newest.
        view.onMessageLongClick(null, copy);
        ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view.onMessageLongClick(null, delete);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(NimCore.store().message(delete.getUuid()));
        assertFalse(shown(chat).contains(delete));
        assertEquals("copy me", last(BOB).getContent());
    }

    @Test
    public void textLeftInTheInputIsKeptAsDraftAndRestored() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        SessionLauncher.start(main, "10003", false);
        // The chat is built by Robolectric.buildActivity from the started Intent instead of
        // AppRun.next, so the test drives pause, stop and destroy itself; leaving with text in the
        // input must store it in DraftManager under the account id.
        ActivityController<P2PMessageActivity> first = Robolectric.buildActivity(P2PMessageActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) first.get().findViewById(R.id.editTextMessage)).setText("unfinished");
        first.pause().stop().destroy();
        assertEquals("unfinished", DraftManager.InstanceHolder.instance.getDraft("10003"));

        // Reopening must put the draft back into the input without sending it, so it must not
        // appear in the message list.
        SessionLauncher.start(main, "10003", false);
        P2PMessageActivity again = (P2PMessageActivity) AppRun.next(main);
        assertEquals("unfinished", ((EditText) again.findViewById(R.id.editTextMessage)).getText().toString());
        assertFalse(showsText(again.findViewById(R.id.messageListView), "unfinished"));
    }

    @Test
    public void aMessageBobRevokesBecomesARevokeTip() {
        final P2PMessageActivity chat = openChat(BOB);
        IMMessage m = MessageBuilder.createTextMessage(BOB, SessionTypeEnum.P2P, "oops wrong chat");
        // The received message must show first; after deliverRevoke it must vanish from the list
        // and the store, with a tip as the newest message.
        NimServer.deliverMessage(BOB, m);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsText(chat.findViewById(R.id.messageListView), "oops wrong chat");
            }
        }, 5000);
        NimServer.deliverRevoke(m.getUuid());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !showsText(chat.findViewById(R.id.messageListView), "oops wrong chat");
            }
        }, 5000);
        assertNull(NimCore.store().message(m.getUuid()));
        assertEquals(MsgTypeEnum.tip, last(BOB).getMsgType());
    }

    @Test
    public void bobsReadReceiptMarksTheLastSentMessageRead() {
        final P2PMessageActivity chat = openChat(BOB);
        typeAndSend(chat, "read me");
        IMMessage sent = last(BOB);
        // The receipt carries the sent message's time; the label from
        // R.string.message_already_read must appear in the list, and the stored status must become
        // read.
        NimServer.deliverReceipt(BOB, sent.getTime());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsText(chat.findViewById(R.id.messageListView), chat.getString(R.string.message_already_read));
            }
        }, 5000);
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.read,
                NimCore.store().message(sent.getUuid()).getStatus());
    }

    @Test
    public void olderHistoryLoadsWhenTheListReachesTheTop() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        // 25 messages are delivered before the chat opens; the first load must hold 20, with index
        // 19, the last, being the newest, "page 24".
        for (int i = 0; i < 25; i++) {
            NimServer.deliverMessage("10004", MessageBuilder.createTextMessage("10004", SessionTypeEnum.P2P, "page " + i));
        }
        SessionLauncher.start(main, "10004", false);
        final P2PMessageActivity chat = (P2PMessageActivity) AppRun.next(main);
        final MessageView view = chat.fragment.getMessageView();
        assertEquals(20, shown(chat).size());
        assertEquals("page 24", view.messages.get(19).getContent());
        // Dragging down at the top must load older messages; the wait ends at 25 or more entries
        // or after 5000 ms, and "page 0", the oldest, must then be among them.
        dragDown(view.getListView());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.messages.size() >= 25;
            }
        }, 5000);
        assertTrue(view.messages.size() > 20);
        boolean oldest = false;
        for (IMMessage m : view.messages) {
            oldest |= "page 0".equals(m.getContent());
        }
        assertTrue(oldest);
    }

    @Test
    public void aliceRevokesHerOwnMessageFromTheMenu() {
        final P2PMessageActivity chat = openChat(BOB);
        typeAndSend(chat, "sent too soon");
        final IMMessage sent = last(BOB);
        chat.fragment.getMessageView().onMessageLongClick(null, sent);
        // Item 3 of the menu on the user's own sent message revokes it; as with a received revoke,
        // a tip must take its place as the newest message.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !showsText(chat.findViewById(R.id.messageListView), "sent too soon");
            }
        }, 5000);
        assertNull(NimCore.store().message(sent.getUuid()));
        assertEquals(MsgTypeEnum.tip, last(BOB).getMsgType());
    }

    /** The user's finger drags the list down, towards older messages. */
    static void dragDown(ListView list) {
        // Starts at y = 100 at half the list's width, then moves 60 px every 10 ms for 20 steps,
        // ending at y = 1300 after 200 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 100 + i * 60, 0));
        }
    }
}

/*
 * Tests the recent sessions list on the main screen against the stub NIM and app servers. It
 * covers unread counts, putting a session on top and the server keeping that, an on-top push from
 * another client, drafts left in a chat, and unread badges. The helpers wait for the list
 * fragment's adapter (recentList), find a contact's row by id (row), open the long-press menu and
 * pick an item (longClickAndChoose), and flatten a row's visible texts into a bar-delimited string
 * (texts). Assertions can then match a whole text such as "|two|".
 */
package im.yixin.b.qiye.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.main.badge.MsgNotifyHelper;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;
import im.yixin.qiye.module.recent.RecentContactsFragment;
import im.yixin.qiye.module.recent.RecentManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecentSessionsTest {
    /**
     * ALICE is the account the tests log in as, as the isTop(ALICE, ...) checks and the custom
     * notification sent to ALICE show; the others are senders in the stub server.
     */
    private static final String ALICE = "10001";
    private static final String BOB = "10002";
    private static final String CAROL = "10003";
    private static final String DAVE = "10004";
    private static final String FRANK = "10006";
    private static final String GRACE = "10007";
    private static final String HENRY = "10008";
    private static final String IVY = "10009";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void messagesFromAnotherAccountShowWithTheirUnreadCount() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        final ListView list = recentList(main);
        // Dave's session may already exist with unread messages, so the starting count is read
        // first, with 0 if there is no row. The wait then needs exactly two more; for example, 3
        // before means waiting for 5 and finding "|5|" in the row.
        final int before = row(list, DAVE) < 0 ? 0 : ((RecentContact) list.getAdapter().getItem(row(list, DAVE))).getUnreadCount();
        NimServer.deliverMessage(DAVE, MessageBuilder.createTextMessage(DAVE, SessionTypeEnum.P2P, "hello"));
        NimServer.deliverMessage(DAVE, MessageBuilder.createTextMessage(DAVE, SessionTypeEnum.P2P, "are you there"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int i = row(list, DAVE);
                return i >= 0 && ((RecentContact) list.getAdapter().getItem(i)).getUnreadCount() == before + 2;
            }
        }, 5000);
        // getView with a null convertView builds a fresh row from the adapter, so the texts
        // reflect the adapter's current item rather than a recycled view.
        String texts = texts(list.getAdapter().getView(row(list, DAVE), null, list));
        // The bars on both sides require the whole text; a longer text that merely contains "are
        // you there" would not match.
        assertTrue(texts, texts.contains("|are you there|"));
        assertTrue(texts, texts.contains("|" + (before + 2) + "|"));
    }

    @Test
    public void setOnTopComesFirstAndIsKeptByTheServerAndDeleteRemovesTheSession() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        final ListView list = recentList(main);
        NimServer.deliverMessage(CAROL, MessageBuilder.createTextMessage(CAROL, SessionTypeEnum.P2P, "first"));
        NimServer.deliverMessage(BOB, MessageBuilder.createTextMessage(BOB, SessionTypeEnum.P2P, "later"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, CAROL) >= 0 && row(list, BOB) >= 0;
            }
        }, 5000);
        // A lower position is higher in the list; Bob's later message is expected to put him above
        // Carol.
        assertTrue(row(list, BOB) < row(list, CAROL));

        // Item 0 toggles on top, so Carol should move to row 0 even though Bob's message is newer.
        longClickAndChoose(list, CAROL, 0);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, CAROL) == 0;
            }
        }, 5000);
        // The list reorders before the server round trip completes. A second wait of up to 10000
        // ms checks that the app server holds Carol on top for Alice and that her row's extension
        // is marked synchronized.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the app has the server's answer: the session is on top and synchronized
                return AppServer.state().syncCommands.isTop(ALICE, CAROL) && RecentManager.isSynchronized(
                        ((RecentContact) list.getAdapter().getItem(row(list, CAROL))).getExtension());
            }
        }, 10000);

        // Choosing item 0 again takes Carol off top: she falls back below Bob, and the server no
        // longer holds her on top.
        longClickAndChoose(list, CAROL, 0);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, CAROL) > row(list, BOB) && !AppServer.state().syncCommands.isTop(ALICE, CAROL);
            }
        }, 5000);

        // Item 1 deletes the session. Besides leaving the list, Bob must also be absent from the
        // recent contacts MsgService returns.
        longClickAndChoose(list, BOB, 1);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, BOB) < 0;
            }
        }, 5000);
        for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            assertFalse(BOB.equals(r.getContactId()));
        }
    }

    @Test
    public void aSessionSetOnTopOnAnotherClientIsPushedOnTop() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        final ListView list = recentList(main);
        // the PC client (3) set henry's session on top; the business server pushes it
        NimServer.deliverCustomNotification("10000", ALICE, SessionTypeEnum.P2P,
                "{\"cmd\":7021,\"client\":3,\"operate\":1,\"type\":1,\"typeValue\":\"" + HENRY
                        + "\",\"timetag\":\"" + System.currentTimeMillis() + "\"}");
        // The pushed command should put Henry at row 0 and make RecentManager.isTop true for that
        // item.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, HENRY) == 0
                        && RecentManager.isTop((RecentContact) list.getAdapter().getItem(0));
            }
        }, 5000);
    }

    @Test
    public void aDraftLeftInTheChatShowsInTheSessionsListUntilItIsCleared() {
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        final ListView list = recentList(main);
        NimServer.deliverMessage(IVY, MessageBuilder.createTextMessage(IVY, SessionTypeEnum.P2P, "the mockups"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, IVY) >= 0;
            }
        }, 5000);
        // Text left in the chat input should show in Ivy's row once main is back.
        typeInChatAndLeave(main, list, IVY, "see you at five");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, IVY) >= 0
                        && texts(list.getAdapter().getView(row(list, IVY), null, list)).contains("see you at five");
            }
        }, 5000);
        // Leaving the input empty clears the draft, so the row shows the last message "the
        // mockups" again as a whole text.
        typeInChatAndLeave(main, list, IVY, "");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getAdapter().getView(row(list, IVY), null, list)).contains("|the mockups|");
            }
        }, 5000);
    }

    /** Opens the session's chat from its row, leaves the text in the input and leaves the chat. */
    private static void typeInChatAndLeave(Activity main, ListView list, String contactId, String text) {
        // The contact must already be listed, since row returns -1 otherwise.
        int i = row(list, contactId);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The click only records the started intent; the chat is then built by hand from that
        // intent, and its "account" extra must be the contact's id.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(contactId, open.getStringExtra("account"));
        // Main is paused before the chat starts and resumed after the chat is destroyed, so main
        // gets onPause and onResume around the chat as it would on a real visit.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ActivityController<P2PMessageActivity> chat = Robolectric.buildActivity(P2PMessageActivity.class, open).setup();
        ((EditText) chat.get().findViewById(R.id.editTextMessage)).setText(text);
        // Pause, stop and destroy run in the order Android uses when the chat is left, with the
        // text still in the input.
        chat.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    @Test
    public void unreadMessagesShowOnTheSessionsTabAndInAnotherChatsTitle() {
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        final ListView list = recentList(main);
        // The badge is the new-message label inside the Sessions tab of the strip.
        final TextView badge = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0))
                .getChildAt(MainTab.SESSIONS.tabIndex).findViewById(R.id.tab_new_msg_label);
        NimServer.deliverMessage(FRANK, MessageBuilder.createTextMessage(FRANK, SessionTypeEnum.P2P, "one"));
        NimServer.deliverMessage(FRANK, MessageBuilder.createTextMessage(FRANK, SessionTypeEnum.P2P, "two"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int i = row(list, FRANK);
                return i >= 0 && ((RecentContact) list.getAdapter().getItem(i)).getUnreadCount() >= 2;
            }
        }, 5000);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must equal MsgNotifyHelper.badgeCount rather than Frank's 2, since other
        // sessions may also hold unread messages.
        assertEquals(String.valueOf(MsgNotifyHelper.badgeCount), badge.getText().toString());

        int i = row(list, FRANK);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // With Frank's chat open, a message from Grace should show in that chat's title as the
        // total unread count.
        final P2PMessageActivity chat = (P2PMessageActivity) AppRun.next(main);
        NimServer.deliverMessage(GRACE, MessageBuilder.createTextMessage(GRACE, SessionTypeEnum.P2P, "three"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title must end with "(n)", where n is badgeCount, for example "(3)";
                // badgeCount > 0 excludes a title ending in "(0)".
                return row(list, GRACE) >= 0 && MsgNotifyHelper.badgeCount > 0 && chat.getSupportActionBar().getTitle()
                        .toString().endsWith("(" + MsgNotifyHelper.badgeCount + ")");
            }
        }, 5000);
    }

    /** Long-presses the session's row and picks the menu item (0 on top / off top, 1 delete). */
    static void longClickAndChoose(ListView list, String contactId, int item) {
        int i = row(list, contactId);
        // The long-click listener is called directly with a freshly built row view, and the newest
        // alert dialog is then taken as the menu it opened.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(dialog).clickOnItem(item);
    }

    static ListView recentList(final Activity main) {
        // Waits up to 5000 ms for the fragment, its listView and its adapter to exist. The
        // returned view is the live one, so later calls to row see updates.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecentContactsFragment f = fragment(main);
                return f != null && f.listView != null && f.listView.getAdapter() != null;
            }
        }, 5000);
        return fragment(main).listView;
    }

    /**
     * Returns null while messages_fragment holds no fragment, which the wait above relies on.
     */
    static RecentContactsFragment fragment(Activity main) {
        return (RecentContactsFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.messages_fragment);
    }

    /** The position of the session in the list, or -1. */
    static int row(ListView list, String contactId) {
        // A linear scan that returns the first row whose contact id matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RecentContact) list.getAdapter().getItem(i)).getContactId().equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    /** The visible texts of a row, each between bars. */
    static String texts(View v) {
        // Starts with a bar so that every text is enclosed; texts "A" and "B" give "|A|B|".
        StringBuilder sb = new StringBuilder("|");
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Views that are INVISIBLE or GONE are skipped along with all their children, so hidden
        // labels never reach the string.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are appended depth first in child order, so the string follows the row's layout
        // order.
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

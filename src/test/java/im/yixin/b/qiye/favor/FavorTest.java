/*
 * Exercises favorites against the stub servers: adding one from a chat message, listing and
 * opening one seeded on the server, deleting it, forwarding it into a chat, and checking that a
 * list opened from a chat offers no deletion. Tests seed server state with serverFavor and judge
 * results with favorWith, both on the favor store of the ALICE account. openFavorList,
 * openChatWithBob and waitForRow drive the screens in between. Each text gets a System.nanoTime
 * suffix so that rows and favors from earlier tests are told apart.
 */
package im.yixin.b.qiye.favor;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.favor.activity.FavorDetailActivity;
import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavorTest {
    /**
     * Account ids of the two test users. ALICE owns every favor seeded or looked up here, and BOB
     * is the chat partner and the sender named in seeded favors.
     */
    private static final String ALICE = "10001";
    private static final String BOB = "10002";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Alice opens her chat with Bob, selects his message and adds it to her favorites. */
    @Test
    public void messageFromAChatIsAddedToTheFavorites() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        final String text = "favor me " + System.nanoTime();
        final Activity chat = openChatWithBob(main, text);

        final ListView list = AppRun.find(chat.getWindow().getDecorView(), ListView.class);
        // The row is waited for because the delivered message may not be in the list yet when the
        // chat opens.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.rowWithText(list, text) != null;
            }
        }, 5000);
        View content = AppRun.withText(AppRun.rowWithText(list, text), text, false);
        // Climbs from the text view to the message_item_content ancestor, the view that takes the
        // long press. If no ancestor has that id, the climb reaches the root and the cast to View
        // fails.
        while (content.getId() != R.id.message_item_content) {
            content = (View) content.getParent();
        }
        assertTrue(content.performLongClick());
        // Pending main-thread work runs first, so the menu is shown before the latest alert dialog
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // a text message's menu: copy, delete, select several
        shadowOf(menu).clickOnItem(2);
        // Index 2 is the third entry of that menu. btn_favor only becomes visible after the chat
        // switches to selecting several, so it is polled before it is clicked.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View b = chat.findViewById(R.id.btn_favor);
                return b != null && b.isShown();
            }
        }, 5000);
        chat.findViewById(R.id.btn_favor).performClick();

        // The favor is checked on the server rather than on screen, polling favorWith for up to
        // 10000 ms.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorWith(text) != null;
            }
        }, 10000);
        JSONObject favor = favorWith(text);
        // Type 1 matches what serverFavor seeds for a text favor. fromUid holds the message's
        // sender, BOB, not the account that favored it.
        assertEquals(1, favor.getIntValue("type"));
        assertEquals(BOB, favor.getString("fromUid"));
    }

    /** A favor Alice added on another device reaches her list; tapping it opens its detail. */
    @Test
    public void favoritesListShowsAFavorAndOpensItsDetail() {
        String text = "kept elsewhere " + System.nanoTime();
        serverFavor(text);
        Activity list = openFavorList();
        View row = waitForRow(list, text);
        ListView lv = (ListView) row.getParent();
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        Activity detail = AppRun.next(list);
        assertEquals(FavorDetailActivity.class, detail.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);
        assertTrue(AppRun.withText(detail.getWindow().getDecorView(), text, false) != null);
    }

    /** Long-pressing a favor offers deletion; once confirmed, the server drops it. */
    @Test
    public void deletingAFavorRemovesItFromTheServer() {
        String text = "to delete " + System.nanoTime();
        serverFavor(text);
        final Activity list = openFavorList();
        View row = waitForRow(list, text);
        ListView lv = (ListView) row.getParent();
        int pos = lv.getPositionForView(row);
        // The long-click listener is called directly instead of by a touch. The first dialog it
        // opens offers deletion, and the second asks to confirm.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, 0);
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.delete));
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.ok));
        // The anonymous Callable below reads a final copy of the text.
        final String t = text;
        // Deletion counts as done once no favor with state 1 contains the text. Entries in any
        // other state are ignored by favorWith.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorWith(t) == null;
            }
        }, 10000);
    }

    /** From a chat's favorites action Alice picks a favor, confirms, and it is sent to Bob. */
    @Test
    public void favorIsForwardedToTheChat() {
        final String text = "forward me " + System.nanoTime();
        serverFavor(text);
        Activity main = AppRun.login("alice@example.com", "alice12345");
        // A fresh message from BOB is delivered when the chat opens. The favor's own text is what
        // the messages list is later searched for.
        final Activity chat = openChatWithBob(main, "hi " + System.nanoTime());
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.withText(chat.getWindow().getDecorView(), chat.getString(R.string.favor), true) != null;
            }
        }, 5000);
        View cell = AppRun.withText(chat.getWindow().getDecorView(), chat.getString(R.string.favor), true);
        // The label sits inside a grid cell. Climbing to the child whose parent is the GridView
        // gives the view and position that performItemClick needs.
        while (!(cell.getParent() instanceof android.widget.GridView)) {
            cell = (View) cell.getParent();
        }
        android.widget.GridView actions = (android.widget.GridView) cell.getParent();
        actions.performItemClick(cell, actions.getPositionForView(cell), 0);
        Activity list = AppRun.next(chat);
        assertEquals(FavorListActivity.class, list.getClass());
        View row = waitForRow(list, text);
        ListView lv = (ListView) row.getParent();
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        // Tapping a favor in a list opened from a chat asks for confirmation. After OK the list
        // screen finishes and the favor's text must show up in the chat's messages.
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.ok));
        assertTrue(list.isFinishing());
        final ListView messages = AppRun.find(chat.getWindow().getDecorView(), ListView.class);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.rowWithText(messages, text) != null;
            }
        }, 10000);
    }

    /** Favorites opened from a chat are for sending only: a long press offers no deletion. */
    @Test
    public void favoritesOpenedFromAChatCantBeDeleted() {
        final String text = "keep me " + System.nanoTime();
        serverFavor(text);
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Activity chat = openChatWithBob(main, "hello " + System.nanoTime());
        im.yixin.b.qiye.calls.CallsTest.tapAction(chat, R.string.favor);
        Activity list = AppRun.next(chat);
        View row = waitForRow(list, text);
        ListView lv = (ListView) row.getParent();
        // The latest dialog is remembered; if it is still the same after the long press, no new
        // dialog opened. A true return from onItemLongClick means the press was consumed.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row, lv.getPositionForView(row), 0));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(favorWith(text) != null);
    }

    /** The server holds a favor of Bob's text that Alice added on another device. */
    static void serverFavor(String text) {
        // Builds one favor with type 1 and source 1, BOB as sender, a unique msgUUID and the
        // current time. The text is wrapped as a JSON string under content, which favorWith later
        // matches by substring. The favor is sent as a one-item list under command 438 for ALICE.
        JSONObject fav = new JSONObject();
        fav.put("type", 1);
        fav.put("source", 1);
        fav.put("fromUid", BOB);
        fav.put("msgUUID", "uuid-" + System.nanoTime());
        fav.put("msgTime", System.currentTimeMillis());
        fav.put("createTime", System.currentTimeMillis());
        JSONObject content = new JSONObject();
        content.put("msg", text);
        fav.put("content", content.toJSONString());
        JSONObject req = new JSONObject();
        com.alibaba.fastjson.JSONArray arr = new com.alibaba.fastjson.JSONArray();
        arr.add(fav);
        req.put("list", arr);
        // The command is handled directly on the server state, so the app learns of this favor
        // only from the server.
        AppServer.state().favorCommands.handle(438, ALICE, req);
    }

    /** Logs Alice in and opens her favorites from the "me" tab. */
    static Activity openFavorList() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        main.findViewById(R.id.main_tab_me_root).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 500);
        main.findViewById(R.id.btn_goto_collect).performClick();
        Activity list = AppRun.next(main);
        assertEquals(FavorListActivity.class, list.getClass());
        return list;
    }

    /**
     * Waits up to 10000 ms for a row in list_favor that shows the text, and returns it. The
     * one-element array carries the row out of the anonymous Callable; it stays null if no check
     * found a match.
     */
    static View waitForRow(Activity screen, final String text) {
        final ListView lv = (ListView) screen.findViewById(R.id.list_favor);
        final View[] row = new View[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = AppRun.rowWithText(lv, text);
                return row[0] != null;
            }
        }, 10000);
        return row[0];
    }

    /**
     * Opens the P2P chat with BOB, takes that screen, and only then delivers bobSays from BOB into
     * the ALICE session, so the chat has an incoming message.
     */
    static Activity openChatWithBob(Activity main, String bobSays) {
        SessionLauncher.start(main, BOB, false);
        Activity chat = AppRun.next(main);
        IMMessage msg = MessageBuilder.createTextMessage(ALICE, SessionTypeEnum.P2P, bobSays);
        NimServer.deliverMessage(BOB, msg);
        return chat;
    }

    /**
     * Returns the first of ALICE's server favors that has state 1 and a content string containing
     * the text, or null. Because content is JSON-encoded, the match is a substring match on that
     * string.
     */
    static JSONObject favorWith(String text) {
        List<JSONObject> favors = AppServer.state().favorCommands.of(ALICE);
        for (JSONObject f : favors) {
            if (f.getIntValue("state") == 1 && f.getString("content") != null && f.getString("content").contains(text)) {
                return f;
            }
        }
        return null;
    }
}

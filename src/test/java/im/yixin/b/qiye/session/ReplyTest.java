/*
 * Drives the one-to-one chat screen under Robolectric to check quoted replies from start to
 * finish. A delivered message is long-pressed and the reply menu item opens the reply bar. The
 * next send must then carry a ReplyAttachment and render with a ReplyItemView. The stub servers
 * start once for the class and AppRun.closeAll runs after each test, so each test opens its own
 * chat. The second test also follows the bar across a closed and recreated activity, where a bar
 * left open must come back from ReplyDraftDao as a draft.
 */
package im.yixin.b.qiye.session;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.reply.db.ReplyDraftDao;
import im.yixin.b.qiye.module.session.reply.item.ReplyItemView;
import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    /**
     * Reuses the peer id from P2PChatTest so that helpers there, such as openChat, last and shown,
     * address the same contact.
     */
    private static final String BOB = P2PChatTest.BOB;

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Bob's question arrives in the open chat; answers it as the list holds it. */
    private static IMMessage bobAsks(final P2PMessageActivity chat, final String text) {
        // The message is pushed through the stub server as if the peer sent it. The wait then
        // polls the list view for up to 5000 ms until the text appears.
        NimServer.deliverMessage(BOB, MessageBuilder.createTextMessage(BOB, SessionTypeEnum.P2P, text));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return P2PChatTest.showsText(chat.findViewById(R.id.messageListView), text);
            }
        }, 5000);
        // The newest entry is taken as the question. This holds only because the wait saw the text
        // shown, which leaves the list non-empty with the question last.
        List<IMMessage> list = P2PChatTest.shown(chat);
        return list.get(list.size() - 1);
    }

    /** Long-presses the message and picks the menu's reply item. */
    private static void chooseReply(P2PMessageActivity chat, IMMessage message) {
        // A null view is passed, so only the message drives the long-click menu here.
        chat.fragment.getMessageView().onMessageLongClick(null, message);
        org.robolectric.shadows.ShadowAlertDialog dialog =
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its label in the latest alert dialog, so the lookup depends on the
        // menu's string rather than on its position.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("回复"));
    }

    @Test
    public void aReplyCarriesTheQuotedMessageAndIsShownWithIt() {
        final P2PMessageActivity chat = P2PChatTest.openChat(BOB);
        IMMessage asked = bobAsks(chat, "lunch at noon?");

        chooseReply(chat, asked);
        View bar = chat.findViewById(R.id.reply_bar);
        // Choosing reply must show the bar with the quoted text before anything is sent.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("lunch at noon?", ((TextView) chat.findViewById(R.id.reply_bar_content)).getText().toString());

        P2PChatTest.typeAndSend(chat, "yes, see you");
        IMMessage sent = P2PChatTest.last(BOB);
        // A reply is sent as a custom message, yet getContent still returns the typed text.
        assertEquals(MsgTypeEnum.custom, sent.getMsgType());
        assertEquals("yes, see you", sent.getContent());
        RepliedMessage quoted = ((ReplyAttachment) sent.getAttachment()).repliedMessage;
        // The RepliedMessage inside the attachment is checked against the asked message's uuid,
        // the peer id and the question text. Sending must also hide the bar.
        assertEquals(asked.getUuid(), quoted.d);
        assertEquals(BOB, quoted.a);
        assertEquals("lunch at noon?", quoted.b);
        assertEquals(View.GONE, bar.getVisibility());

        MessageView view = chat.fragment.getMessageView();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        // The reply is the last shown message, so its position is the list size minus one.
        int position = P2PChatTest.shown(chat).size() - 1;
        assertEquals(ReplyItemView.class, view.viewHolderAtPosition(position));
        // The adapter builds a fresh row for that position, and both the quote and the answer text
        // must be found inside it.
        View item = list.getAdapter().getView(position, null, list);
        assertTrue(MessageKindsTest.holds(item, "lunch at noon?"));
        assertTrue(MessageKindsTest.holds(item, "yes, see you"));

        // the quote's locate icon shows the replied message where it stands in the history
        item.findViewById(R.id.iv_reply_msg_location).performClick();
        P2PChatTest.shown(chat);
        // After the locate icon is clicked, the message view must be in mode 2 and its message
        // list must include the asked message.
        assertEquals(2, view.mode);
        boolean present = false;
        for (IMMessage m : view.messages) {
            // The OR-assignment keeps present true once any shown message has the asked uuid.
            present |= asked.getUuid().equals(m.getUuid());
        }
        assertTrue(present);
    }

    @Test
    public void aClosedReplyBarSendsPlainTextAndAnOpenOneIsKeptAsDraftForTheNextVisit() {
        // This test starts the chat through SessionLauncher and its own ActivityController. That
        // lets it later drive the first activity through pause, stop and destroy.
        android.app.Activity main = AppRun.login("alice@example.com", "alice12345");
        im.yixin.qiye.module.session.SessionLauncher.start(main, BOB, false);
        org.robolectric.android.controller.ActivityController<P2PMessageActivity> first =
                org.robolectric.Robolectric.buildActivity(P2PMessageActivity.class,
                        Shadows.shadowOf(main).getNextStartedActivity()).setup();
        final P2PMessageActivity chat = first.get();
        IMMessage asked = bobAsks(chat, "who has the keys?");

        chooseReply(chat, asked);
        // Closing the panel drops the quote, so the next send must be a plain text message.
        chat.findViewById(R.id.iv_close_reply_panel).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.reply_bar).getVisibility());
        P2PChatTest.typeAndSend(chat, "not me");
        assertEquals(MsgTypeEnum.text, P2PChatTest.last(BOB).getMsgType());

        // The bar is opened again and left open while the activity is torn down.
        chooseReply(chat, asked);
        first.pause().stop().destroy();
        // The draft is keyed by the session id and the session type's value joined with an
        // underscore. It must hold the same quote that was open.
        RepliedMessage draft = ReplyDraftDao.loadDraft(BOB + "_" + SessionTypeEnum.P2P.getValue());
        assertEquals(asked.getUuid(), draft.d);
        assertEquals(BOB, draft.a);
        assertEquals("who has the keys?", draft.b);

        im.yixin.qiye.module.session.SessionLauncher.start(main, BOB, false);
        // A new chat for the same peer must restore the bar from that draft, and a send from it
        // must quote the original uuid.
        P2PMessageActivity again = (P2PMessageActivity) AppRun.next(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.reply_bar).getVisibility());
        assertEquals("who has the keys?", ((TextView) again.findViewById(R.id.reply_bar_content)).getText().toString());
        P2PChatTest.typeAndSend(again, "Dave does");
        assertEquals(asked.getUuid(), ((ReplyAttachment) P2PChatTest.last(BOB).getAttachment()).repliedMessage.d);

        // deleted in batch mode, that reply itself leaves the history
        IMMessage reply = P2PChatTest.last(BOB);
        final MessageView view = again.fragment.getMessageView();
        List<IMMessage> shown = P2PChatTest.shown(again);
        view.onMessageLongClick(null, shown.get(shown.size() - 1));
        org.robolectric.shadows.ShadowAlertDialog menu = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The multi-select item puts the view into batch mode. Its delete button then asks for
        // confirmation in a dialog, which the next line answers.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf("多选"));
        view.batchPanel.deleteButton.performClick();
        im.yixin.b.qiye.work.MailTest.clickInDialog("删除");
        // Deletion ends batch mode, so the wait stops once isBatchMode turns false, allowing up to
        // 5000 ms.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view.batchPanel.isBatchMode();
            }
        }, 5000);
        // After deletion, the newest stored message for the peer must no longer be the reply.
        assertTrue(!reply.getUuid().equals(P2PChatTest.last(BOB).getUuid()));
    }
}

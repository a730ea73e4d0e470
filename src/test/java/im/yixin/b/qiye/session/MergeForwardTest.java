/*
 * Drives forwarding of selected messages from an open one-to-one chat: messages are typed and
 * sent, one is long-pressed to start selection, the forward button offers a merged or a one-by-one
 * option, and the contact selector's answer is fed back through SelectorResultCache. Each test
 * logs in and opens the chat through P2PChatTest.openChat, against servers AppRun starts once for
 * the class, and AppRun.closeAll runs after each test. The outcome is read from NimCore's store
 * for the target account and, in the merged case, from the detail screen.
 */
package im.yixin.b.qiye.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.activity.MergeMsgDetailActivity;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.qiye.module.session.SessionLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MergeForwardTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @org.junit.After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void twoSelectedMessagesGoToCarolAsOneMergedRecordShownInDetail() {
        final P2PMessageActivity chat = P2PChatTest.openChat(P2PChatTest.BOB);
        P2PChatTest.typeAndSend(chat, "first point");
        P2PChatTest.typeAndSend(chat, "second point");
        MessageView view = chat.fragment.getMessageView();
        List<IMMessage> list = P2PChatTest.shown(chat);
        // Taken from the end of the shown list, where the two texts just sent are expected to be.
        IMMessage first = list.get(list.size() - 2);
        IMMessage second = list.get(list.size() - 1);

        // A null view is passed, so the menu depends only on the message. Menu item 2 is expected
        // to start batch selection; the second message is put into selectedUuids directly, keyed
        // by its uuid, rather than tapped in the list.
        view.onMessageLongClick(null, first);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        view.batchPanel.selectedUuids.put(second.getUuid(), second);
        // Index 1 of the forward dialog's callbacks is the merged option; the other test uses
        // index 0 to forward one by one.
        view.batchPanel.forwardButton.performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).itemCallbacks.get(1).onClick();

        // getNextStartedActivity takes the Intent off Robolectric's queue, so the chat must have
        // started the contact selector by now.
        Intent selector = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactSelectActivity.class.getName(), selector.getComponent().getClassName());
        Intent picked = new Intent();
        picked.putStringArrayListExtra("RESULT_DATA_ID", new ArrayList<>(Arrays.asList("10003")));
        picked.putIntegerArrayListExtra("RESULT_DATA_TYPE", new ArrayList<>(Arrays.asList(1)));
        SelectorResultCache.setIntent(picked);
        // The picked ids and types travel through SelectorResultCache, so the Intent handed back
        // with RESULT_OK stays empty; the two lists are parallel, with one type per id.
        Shadows.shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent());

        // Read right after the result is delivered, with no wait: the merged record is one custom
        // message whose attachment is a MergeMsgsMessage.
        IMMessage merged = NimCore.store().lastMessage("10003", SessionTypeEnum.P2P);
        assertEquals(MsgTypeEnum.custom, merged.getMsgType());
        assertTrue(merged.getAttachment() instanceof MergeMsgsMessage);

        MergeMsgDetailActivity.startWithMessage(chat, merged);
        // Waits up to 5000 ms for the later text to appear in the detail screen, then expects the
        // earlier one on the same screen.
        final MergeMsgDetailActivity detail = (MergeMsgDetailActivity) AppRun.next(chat);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return P2PChatTest.showsText(detail.getWindow().getDecorView(), "second point");
            }
        }, 5000);
        assertTrue(P2PChatTest.showsText(detail.getWindow().getDecorView(), "first point"));
    }

    /** The selector answers the chosen sessions as the contact selector does on OK. */
    private static void pick(Activity chat, String account) {
        // The same steps as the selector handling in the first test, for any single account; it
        // consumes the started Intent and asserts that it targets ContactSelectActivity.
        Intent selector = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactSelectActivity.class.getName(), selector.getComponent().getClassName());
        Intent picked = new Intent();
        picked.putStringArrayListExtra("RESULT_DATA_ID", new ArrayList<>(Arrays.asList(account)));
        picked.putIntegerArrayListExtra("RESULT_DATA_TYPE", new ArrayList<>(Arrays.asList(1)));
        SelectorResultCache.setIntent(picked);
        Shadows.shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aSelectedMessageForwardedOneByOneReachesDave() {
        final P2PMessageActivity chat = P2PChatTest.openChat(P2PChatTest.BOB);
        P2PChatTest.typeAndSend(chat, "pass this on");
        MessageView view = chat.fragment.getMessageView();
        List<IMMessage> list = P2PChatTest.shown(chat);
        IMMessage original = list.get(list.size() - 1);

        view.onMessageLongClick(null, original);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Index 0 of the forward dialog's callbacks is the one-by-one option, as opposed to index
        // 1 for the merged record.
        view.batchPanel.forwardButton.performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).itemCallbacks.get(0).onClick();
        pick(chat, "10004");
        // Waits up to 5000 ms for the newest stored message of account 10004 to carry the
        // forwarded text.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                IMMessage last = NimCore.store().lastMessage("10004", SessionTypeEnum.P2P);
                return last != null && "pass this on".equals(last.getContent());
            }
        }, 5000);
        IMMessage forwarded = NimCore.store().lastMessage("10004", SessionTypeEnum.P2P);
        assertEquals("pass this on", forwarded.getContent());
        // The forwarded copy is a new message with its own uuid, and the chat is expected to have
        // left batch mode once forwarding ends.
        assertTrue(!forwarded.getUuid().equals(original.getUuid()));
        assertTrue(!view.batchPanel.isBatchMode());
    }
}

/*
 * Checks that each kind of incoming message is drawn by the expected view holder in a one-to-one
 * chat. Messages are built locally, most of them as custom messages whose attachments
 * CustomAttachmentParser reads from JSON, handed to NimServer.deliverMessage from account 10003,
 * and the chat is opened afterwards through SessionLauncher; one test instead inserts items
 * straight into the MessageView's list. For each position, assertShown compares the holder class
 * the MessageView reports, then renders a fresh item view through the adapter and searches it for
 * the expected texts. Positions are counted back from the end of the loaded list with firstOfLast.
 */
package im.yixin.b.qiye.session;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import im.yixin.b.qiye.module.session.attachment.BlankItemType1000;
import im.yixin.b.qiye.module.session.attachment.BlankItemType16;
import im.yixin.b.qiye.module.session.attachment.CustomAttachmentParser;
import im.yixin.b.qiye.module.session.attachment.PlaceholderMessage1001;
import im.yixin.b.qiye.module.session.attachment.PlaceholderMessage1002;
import im.yixin.b.qiye.module.session.messageitem.AppAideHeadLogoItem;
import im.yixin.b.qiye.module.session.messageitem.AppAideMessageItem;
import im.yixin.b.qiye.module.session.messageitem.AudioMessageItem;
import im.yixin.b.qiye.module.session.messageitem.AvChatMessageItem;
import im.yixin.b.qiye.module.session.messageitem.BizNewsLogoItem;
import im.yixin.b.qiye.module.session.messageitem.BizNewsMultiItem;
import im.yixin.b.qiye.module.session.messageitem.BizNewsSingleItem;
import im.yixin.b.qiye.module.session.messageitem.CloudFileViewHolder;
import im.yixin.b.qiye.module.session.messageitem.GroupLogoViewHolder;
import im.yixin.b.qiye.module.session.messageitem.ImageViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.MergeMsgViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.NotificationHolder;
import im.yixin.b.qiye.module.session.messageitem.NotificationViewHolder;
import im.yixin.b.qiye.module.session.messageitem.SnapChatHolder;
import im.yixin.b.qiye.module.session.messageitem.StickerHolder;
import im.yixin.b.qiye.module.session.messageitem.StickerViewHolder;
import im.yixin.b.qiye.module.session.messageitem.ThirdAppHolder;
import im.yixin.b.qiye.module.session.messageitem.TipTextHolder;
import im.yixin.b.qiye.module.session.messageitem.WorkFlowItemHolder;
import im.yixin.b.qiye.module.session.messageitem.WorkLogMessageItem;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.b.qiye.module.session.messageitem.FileViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.LinkViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.TextHolder;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageKindsTest {
    /**
     * Account id the messages come from and whose chat is opened; also the member removed in the
     * team notice.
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

    /**
     * Depth-first search for visible text. Unlike P2PChatTest.showsText it tests getVisibility on
     * each view rather than isShown, because isShown is false for a view with no parent, as with
     * an item built by adapter.getView outside the list. A hidden ViewGroup is not searched, so
     * text under it never matches.
     */
    static boolean holds(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
                && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (holds(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Single-text form used by the last test; it looks the list up by R.id.messageListView.
     */
    private static void assertShown(P2PMessageActivity chat, int position, Class<?> holder, String text) {
        assertShown(chat.fragment.getMessageView(), (ListView) chat.findViewById(R.id.messageListView),
                position, holder, text);
    }

    /** The list shows the message at the position with the holder and, unless text is null, the text. */
    private static void assertShown(MessageView view, ListView list, int position, Class<?> holder, String... texts) {
        ListAdapter adapter = list.getAdapter();
        // viewHolderAtPosition must return exactly the given class; a subclass fails assertEquals.
        assertEquals(holder, view.viewHolderAtPosition(position));
        // A null convertView makes the adapter build a new item view, so the texts are checked in
        // that fresh view, not in the row on screen.
        View item = adapter.getView(position, null, list);
        for (String text : texts) {
            // With no texts only the holder is checked; a null entry is skipped. On failure the
            // message names the text and the position.
            assertTrue(text + " at " + position, text == null || holds(item, text));
        }
    }

    /** A custom message from carol whose attachment the app's parser reads from the server's JSON. */
    private static IMMessage custom(String json) {
        // The parsed attachment goes on a custom P2P message from CAROL; the JSON "type" selects
        // the attachment class, and each test pairs it with the holder asserted at the same
        // offset.
        return MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P, new CustomAttachmentParser().parse(json));
    }

    /** Alice logs in, carol's messages arrive from the server and alice opens carol's chat. */
    private static P2PMessageActivity receiveAndOpen(IMMessage... messages) {
        // Delivery happens after login but before the chat opens, so the messages are already
        // stored when the chat loads its list.
        android.app.Activity main = AppRun.login("alice@example.com", "alice12345");
        for (IMMessage m : messages) {
            NimServer.deliverMessage(CAROL, m);
        }
        im.yixin.qiye.module.session.SessionLauncher.start(main, CAROL, false);
        P2PMessageActivity chat = (P2PMessageActivity) AppRun.next(main);
        // Called only for its wait; the returned list is dropped.
        P2PChatTest.shown(chat);
        return chat;
    }

    private static int firstOfLast(P2PMessageActivity chat, int count) {
        // Index of the first of the last count messages; with 8 messages in the list and count 6
        // it returns 2.
        return chat.fragment.getMessageView().messages.size() - count;
    }

    @Test
    public void appAideWorkAndNewsMessagesAreShownByTheirHolders() {
        // Six attachments in a fixed order: position first + i is expected to show the i-th one
        // with its title, content and form lines.
        P2PMessageActivity chat = receiveAndOpen(
                custom("{\"type\":1,\"data\":{\"appId\":\"a1\",\"headTitle\":\"Expenses\",\"title\":\"Claim approved\","
                        + "\"content\":\"Taxi to airport\",\"form\":[\"Amount: 58\"]}}"),
                custom("{\"type\":4,\"data\":{\"headTitle\":\"Daily tip\",\"content\":\"Stand up every hour\"}}"),
                custom("{\"type\":11,\"data\":{\"title\":\"Weekly log\",\"form\":[\"Done: API\"],\"remark\":\"on track\"}}"),
                custom("{\"type\":13,\"data\":{\"type\":0,\"title\":\"Leave request\",\"link\":\"https://example.com/f\","
                        + "\"detail\":[{\"key\":\"Days\",\"value\":\"2\"}]}}"),
                custom("{\"type\":8,\"data\":{\"title\":\"New office\",\"desc\":\"Moving in May\","
                        + "\"mobileUrl\":\"https://example.com/n\"}}"),
                custom("{\"type\":9,\"data\":[{\"title\":\"Results Q1\"},{\"title\":\"Results Q2\"}]}"));
        MessageView view = chat.fragment.getMessageView();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        int first = firstOfLast(chat, 6);
        assertShown(view, list, first, AppAideMessageItem.class, "Claim approved", "Taxi to airport", "Amount: 58");
        assertShown(view, list, first + 1, ThirdAppHolder.class, "Daily tip", "Stand up every hour");
        assertShown(view, list, first + 2, WorkLogMessageItem.class, "Weekly log", "Done: API", "on track");
        assertShown(view, list, first + 3, WorkFlowItemHolder.class, "Leave request", "Days", "2");
        assertShown(view, list, first + 4, BizNewsSingleItem.class, "New office", "Moving in May");
        assertShown(view, list, first + 5, BizNewsMultiItem.class, "Results Q1", "Results Q2");
    }

    @Test
    public void stickersCloudFilesRecordsAndCallsAreShownByTheirHolders() {
        // The call record is not a parsed custom attachment, so it is built with the avchat
        // message type, a fresh id from NimServer.nextId and a missed audio AVChatAttachment; its
        // holder must show the text asserted at first + 5.
        IMMessage call = new IMMessage(NimServer.nextId(), CAROL, SessionTypeEnum.P2P, MsgTypeEnum.avchat, 0);
        call.setAttachment(new AVChatAttachment(AVChatType.AUDIO, AVChatRecordState.Missed, 0, false));
        P2PMessageActivity chat = receiveAndOpen(
                custom("{\"type\":7,\"data\":{\"category\":\"c1\",\"name\":\"smile\",\"suffix\":\"png\",\"w\":100,\"h\":100}}"),
                custom("{\"type\":2001,\"data\":{\"catalog\":\"ajmd\",\"chartlet\":\"ajmd001\"}}"),
                custom("{\"type\":2000,\"data\":{\"url\":\"http://127.0.0.1:9/snap.jpg\",\"size\":10}}"),
                custom("{\"type\":5,\"data\":{\"fileId\":7,\"groupId\":\"g1\",\"name\":\"spec.pdf\",\"size\":2048}}"),
                custom("{\"type\":10,\"data\":{\"title\":\"Bob Li\",\"data\":[{\"uid\":\"10002\",\"na\":\"Bob Li\",\"mt\":0,"
                        + "\"t\":1,\"c\":\"ship it\"}]}}"),
                call);
        MessageView view = chat.fragment.getMessageView();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        int first = firstOfLast(chat, 6);
        // The first three items are checked by holder alone, with no text.
        assertShown(view, list, first, StickerViewHolder.class);
        assertShown(view, list, first + 1, StickerHolder.class);
        assertShown(view, list, first + 2, SnapChatHolder.class);
        assertShown(view, list, first + 3, CloudFileViewHolder.class, "spec.pdf");
        // The merged record is expected to show the JSON title followed by the fixed suffix, and
        // each entry as its "na", " : " and its "c", here "Bob Li : ship it".
        assertShown(view, list, first + 4, MergeMsgViewHolder2.class, "Bob Li的聊天记录", "Bob Li : ship it");
        assertShown(view, list, first + 5, AvChatMessageItem.class, "未接听");
    }

    @Test
    public void picturesAndVoiceAreShownByTheirHolders() throws IOException {
        // A real 40 by 30 PNG and a 3-byte audio file are written to the app's cache directory, so
        // the image and audio builders get existing files.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "view.png");
        FileOutputStream out = new FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.aac");
        out = new FileOutputStream(voice);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // The audio duration is given as 3000 ms, which the holder is expected to show in whole
        // seconds as 3".
        P2PMessageActivity chat = receiveAndOpen(
                MessageBuilder.createImageMessage(CAROL, SessionTypeEnum.P2P, picture, "view.png", null),
                MessageBuilder.createAudioMessage(CAROL, SessionTypeEnum.P2P, voice, 3000, null));
        MessageView view = chat.fragment.getMessageView();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        int first = firstOfLast(chat, 2);
        assertShown(view, list, first, ImageViewHolder2.class);
        assertShown(view, list, first + 1, AudioMessageItem.class, "3\"");
    }

    /** The logos at the head of a session and the tip at its foot are items of the list itself. */
    @Test
    public void headLogosAndTheFootTipAreShownByTheirHolders() {
        // Opened with nothing delivered, so the list holds only what the chat loads by itself.
        P2PMessageActivity chat = receiveAndOpen();
        MessageView view = chat.fragment.getMessageView();
        IMMessage tip = MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P, new BlankItemType16());
        tip.setContent("Tap the button to call back");
        // The three head items go in at indices 0 to 2 and the tip at the end, straight into the
        // MessageView's list rather than through the server; refresh is called after the edits and
        // before any position is read back.
        view.messages.add(0, MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P, new BlankItemType1000()));
        view.messages.add(1, MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P, new PlaceholderMessage1001()));
        view.messages.add(2, MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P, new PlaceholderMessage1002()));
        view.messages.add(tip);
        view.refresh();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        assertShown(view, list, 0, GroupLogoViewHolder.class);
        assertShown(view, list, 1, AppAideHeadLogoItem.class);
        assertShown(view, list, 2, BizNewsLogoItem.class);
        assertShown(view, list, view.messages.size() - 1, TipTextHolder.class, "Tap the button to call back");
    }

    @Test
    public void tipsAndTeamNoticesAreShownAsNotifications() {
        // A tip message whose remote extension carries type 4 and an empty body map; its holder
        // must show the fixed text asserted below.
        IMMessage refused = MessageBuilder.createTipMessage(CAROL, SessionTypeEnum.P2P);
        Map<String, Object> ext = new HashMap<>();
        ext.put("type", 4);
        ext.put("body", new HashMap<String, Object>());
        refused.setRemoteExtension(ext);
        P2PMessageActivity chat = receiveAndOpen(refused);
        assertShown(chat.fragment.getMessageView(), (ListView) chat.findViewById(R.id.messageListView),
                firstOfLast(chat, 1), NotificationHolder.class, "对方暂未响应您的催办请求");

        // A team is created, NimServer posts a KickMember notice from 10002 about 10003, and the
        // team chat is opened from the open P2P chat; its newest message is expected to be that
        // notice.
        String tid = TeamChatTest.createTeam("Notices", null);
        NimServer.teamNotice("10002", tid, NotificationType.KickMember, Arrays.asList("10003"));
        im.yixin.b.qiye.module.session.activity.TeamMessageActivity team = TeamChatTest.openTeam(chat, tid);
        // Used only for its wait; it reads the P2P chat's list, not the team's.
        P2PChatTest.shown(chat);
        MessageView view = team.fragment.getMessageView();
        assertShown(view, (ListView) team.findViewById(R.id.messageListView), view.messages.size() - 1,
                NotificationViewHolder.class, "移出群聊");
    }

    @Test
    public void eachKindOfMessageIsShownByItsViewHolder() throws IOException {
        // Three kinds go through the plain builders: a text, a URL share wrapped in
        // UrlShareMessage, and a file message over a 3-byte file in the cache directory.
        android.app.Activity main = AppRun.login("alice@example.com", "alice12345");
        NimServer.deliverMessage(CAROL, MessageBuilder.createTextMessage(CAROL, SessionTypeEnum.P2P, "plain words"));

        im.yixin.b.qiye.module.teamsns.model.UrlShare share = new im.yixin.b.qiye.module.teamsns.model.UrlShare();
        share.setTitle("Quarterly plan");
        share.setDesc("Targets and owners");
        share.setUrl("https://example.com/plan");
        NimServer.deliverMessage(CAROL, MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P,
                new UrlShareMessage(share)));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "budget.xlsx");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        NimServer.deliverMessage(CAROL, MessageBuilder.createFileMessage(CAROL, SessionTypeEnum.P2P, file,
                "budget.xlsx", null));

        im.yixin.qiye.module.session.SessionLauncher.start(main, CAROL, false);
        P2PMessageActivity chat = (P2PMessageActivity) AppRun.next(main);
        // The three delivered messages are the last three shown, so the first of them sits at size
        // - 3.
        int first = P2PChatTest.shown(chat).size() - 3;
        assertShown(chat, first, TextHolder.class, "plain words");
        assertShown(chat, first + 1, LinkViewHolder2.class, "Quarterly plan");
        assertShown(chat, first + 2, FileViewHolder2.class, "budget.xlsx");
    }
}

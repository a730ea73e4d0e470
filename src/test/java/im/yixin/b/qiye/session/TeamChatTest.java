/*
 * Exercises team chat through the stub servers. Teams are created for the logged-in user with two
 * members and opened through SessionLauncher. The tests then check the notice bar, outgoing
 * mentions, incoming mentions that move the list to the mentioned message, and sending after the
 * user has been removed. Servers start once per class and AppRun.closeAll runs after each test.
 * createTeam, notice and openTeam are package-level so that other tests in the package can reuse
 * them.
 */
package im.yixin.b.qiye.session;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import com.netease.nimlib.server.NimServer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.yixin.b.qiye.model.dao.table.AtListTableHelper;
import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.team.TeamInfoTest;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.session.input.tip.TeamNoticeBar;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.MentionCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeamChatTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @org.junit.After
    public void close() {
        AppRun.closeAll();
    }

    /** Alice, logged in, creates a team with bob and carol as the team creation screen does; answers its id. */
    static String createTeam(String name, String announcement) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        // A null announcement leaves the field out, so the team is created without a notice.
        if (announcement != null) {
            fields.put(TeamFieldEnum.Announcement, announcement);
        }
        // The two ids are added as members, and TeamInfoTest.createTeam returns the new team's id.
        return TeamInfoTest.createTeam(fields, "10002", "10003");
    }

    /**
     * Builds announcement text as a JSON array holding one notice object. Its id, creator and
     * title are fixed, and its content is the given text.
     */
    static String notice(String content) {
        JSONObject item = new JSONObject();
        item.put("id", "n1");
        item.put("creator", "10001");
        item.put("title", "Notice");
        // The time is stored in whole seconds, so 12,345 ms since the epoch becomes 12.
        item.put("time", System.currentTimeMillis() / 1000);
        item.put("content", content);
        JSONArray array = new JSONArray();
        array.add(item);
        return array.toJSONString();
    }

    static TeamMessageActivity openTeam(Activity main, String tid) {
        SessionLauncher.startTeam(main, tid);
        return (TeamMessageActivity) AppRun.next(main);
    }

    @Test
    public void teamChatShowsTheNoticeBarAndSendsWithMentions() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        String tid = createTeam("Launch", notice("Demo on Friday"));
        TeamMessageActivity chat = openTeam(main, tid);
        // The condition always returns true, so this wait ends at idleUntil's first check, with
        // 500 ms as the cap.
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 500);

        TeamNoticeBar bar = chat.fragment.getMessageView().noticeBar;
        assertEquals(View.VISIBLE, bar.noticeView.getVisibility());
        assertEquals("Demo on Friday", bar.contentText.getText().toString());

        // The mention is inserted before the typed text, which is why the sent content is only
        // required to end with that text.
        chat.fragment.getMessageLayout().insertAtMember("10002", tid);
        ((EditText) chat.findViewById(R.id.editTextMessage)).append("please check");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        IMMessage sent = NimCore.store().lastMessage(tid, SessionTypeEnum.Team);
        assertTrue(sent.getContent(), sent.getContent().endsWith("please check"));
        // The mention travels in the remote extension under team_refer as a list of maps. Its
        // first entry must name the inserted member.
        List<?> refer = (List<?>) sent.getRemoteExtension().get("team_refer");
        assertEquals("10002", ((Map<?, ?>) refer.get(0)).get("uid"));

        // The close button hides the notice bar in the open chat.
        bar.closeButton.performClick();
        assertEquals(View.GONE, bar.noticeView.getVisibility());
    }

    @Test
    public void aTeamMessageMentioningAliceOpensTheTeamAtIt() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        final String tid = createTeam("Review", null);
        IMMessage mention = com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team,
                "@Alice Chen please review");
        // The refer marks the mention's span in the text. Location 0 with length 11 covers the
        // first 11 characters, which are the at-sign and the name after it.
        JSONObject refer = new JSONObject();
        refer.put("uid", "10001");
        refer.put("location", 0);
        refer.put("length", 11);
        JSONArray refers = new JSONArray();
        refers.add(refer);
        Map<String, Object> ext = new HashMap<>();
        ext.put("team_refer", refers);
        mention.setRemoteExtension(ext);
        NimServer.deliverMessage("10002", mention);
        // Three more messages follow, so the mention is not the newest message. Opening the team
        // must therefore move back to it.
        for (int i = 0; i < 3; i++) {
            NimServer.deliverMessage("10002", com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(tid,
                    SessionTypeEnum.Team, "later " + i));
        }
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the mention cache has an entry for the team. The mention's uuid must
                // then be listed both there and in the stored at-list table.
                return MentionCache.getInstance().mentionsBySession.get(tid) != null;
            }
        }, 5000);
        assertEquals(Arrays.asList(mention.getUuid()), MentionCache.getInstance().mentionsBySession.get(tid));
        assertEquals(Arrays.asList(mention.getUuid()), AtListTableHelper.queryAll().get(tid));

        final TeamMessageActivity chat = openTeam(main, tid);
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening the team is expected to put the message view in mode 2. The list's
                // selected position must then point at the mentioned message.
                return chat.fragment.getMessageView().mode == 2;
            }
        }, 5000);
        List<IMMessage> shown = chat.fragment.getMessageView().messages;
        int selected = ((android.widget.ListView) chat.findViewById(R.id.messageListView)).getSelectedItemPosition();
        assertEquals(mention.getUuid(), shown.get(selected).getUuid());
        // Opening the team at the mention also removes the team's entry from the cache.
        assertEquals(null, MentionCache.getInstance().mentionsBySession.get(tid));
    }

    @Test
    public void aRemovedMemberCannotSendToTheTeam() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        final String tid = createTeam("Old project", null);
        // The stub server removes the logged-in user from the team. The wait lasts until the local
        // store no longer returns the team.
        NimServer.deliverMemberRemove("10002", tid, "10001");
        AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NimCore.store().team(tid) == null;
            }
        }, 5000);
        TeamMessageActivity chat = openTeam(main, tid);
        ((EditText) chat.findViewById(R.id.editTextMessage)).append("anyone here?");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        // The refusal is shown as a toast, whose view tree is searched for the
        // team_send_message_not_allow string. The typed text must stay in the input, and no stored
        // message may carry it.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(chat.getString(R.string.team_send_message_not_allow)));
        assertEquals("anyone here?", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
        IMMessage last = NimCore.store().lastMessage(tid, SessionTypeEnum.Team);
        assertTrue(last == null || !"anyone here?".equals(last.getContent()));
    }

    /**
     * Concatenates the text of every TextView under view, depth first and in child order. Other
     * views add nothing, so a tree without a TextView gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}

package im.yixin.b.qiye.tel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.team.TeamInfoTest;
import im.yixin.b.qiye.calls.CallsTest;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.module.telemeeting.TelContactListActivity;
import im.yixin.b.qiye.module.telemeeting.TelCreateNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowDetailActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowsInGroupActivity;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A team's phone meetings: started from the team chat, listed for the team, their calls and members. */
@RunWith(RobolectricTestRunner.class)
public class TelGroupTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
        AppServer.state().telCommands.clearNows();
    }

    /** The logged-in user creates a team with these accounts, as the team creation screen does. */
    static String createTeam(String name, String... accounts) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
        fields.put(TeamFieldEnum.Name, name);
        return TeamInfoTest.createTeam(fields, accounts);
    }

    /** Opens the team's chat and its phone meeting action; returns the team's meeting list. */
    static TelNowsInGroupActivity teamMeetings(Activity main, String tid) {
        SessionLauncher.startTeam(main, tid);
        Activity chat = AppRun.next(main);
        CallsTest.tapAction(chat, R.string.input_phone_meeting);
        final TelNowsInGroupActivity group = (TelNowsInGroupActivity) AppRun.next(chat);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TelConfigManager.getInstance().getTelMyResInfo() != null
                        && group.findViewById(R.id.tel_msg_hint).isShown();
            }
        }, 10000);
        return group;
    }

    /**
     * Alice starts a meeting from the team chat; once it has ended the team's list shows it, its
     * detail shows the call and the member count, the members' list names them, and its row calls
     * it again.
     */
    @Test
    public void teamMeetingIsListedWithItsCallsAndMembers() {
        Activity main = TelMeetingTest.openWorkTab("alice@example.com", "alice12345");
        long alice = AppServer.state().findUser("alice@example.com").uid;
        String tid = createTeam("Design", "10002", "10003");
        final TelNowsInGroupActivity group = teamMeetings(main, tid);

        // the create button asks for the members with the contact selector, which hands back two
        group.findViewById(R.id.tel_create_now).performClick();
        assertEquals("im.yixin.b.qiye.module.selector.activity.ContactSelectActivity",
                Shadows.shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        group.startCreateNow(TelMeetingTest.contacts("bob@example.com", "carol@example.com"));
        TelNowActivity now = TelMeetingTest.createAndConnect(AppRun.next(group), "Design review", alice, 3);
        TelMeetingTest.endMeeting(now);

        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.findViewById(R.id.tel_next_hint) != null;
            }
        }, 10000);
        assertTrue(TelBookTest.hasText(group.getWindow().getDecorView(), "Design review"));
        group.findViewById(R.id.tel_next_hint).performClick();
        final Activity detail = AppRun.next(group);
        assertEquals(TelNowDetailActivity.class, detail.getClass());
        final ListView calls = ((im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView) detail.findViewById(R.id.tel_now_calls)).getRefreshableView();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.getAdapter().getCount() - calls.getHeaderViewsCount() - calls.getFooterViewsCount() == 1;
            }
        }, 10000);
        assertEquals("3" + detail.getString(R.string.person), ((TextView) detail.findViewById(R.id.tel_now_contact)).getText().toString());

        detail.findViewById(R.id.tel_now_contact).performClick();
        Activity contacts = AppRun.next(detail);
        assertEquals(TelContactListActivity.class, contacts.getClass());
        ListView list = (ListView) contacts.findViewById(R.id.tel_contacts);
        assertEquals(3, list.getAdapter().getCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((TelContact) list.getAdapter().getItem(i)).getName()).append(',');
        }
        assertTrue(names.toString(), names.indexOf("Bob") >= 0 && names.indexOf("Carol") >= 0);

        // tapping the meeting's row in the team's list calls it again
        assertEquals(TelCreateNowActivity.class, TelMeetingTest.tapRow(group, group.findViewById(R.id.tel_now_list), "Design review").getClass());
        assertEquals("Design review", AppServer.state().telCommands.runningMeetingOf(alice).getString("theme"));
    }

    /** While a meeting of hers runs, the team's create button refuses a second one. */
    @Test
    public void noSecondMeetingWhileOneRuns() {
        TelMainActivity tel = TelMeetingTest.openMeetings("alice@example.com", "alice12345");
        final long alice = AppServer.state().findUser("alice@example.com").uid;
        TelMeetingTest.immediateTab(tel).startCreateNow(TelMeetingTest.contacts("bob@example.com"));
        Activity create = AppRun.next(tel);
        ((EditText) create.findViewById(R.id.tel_now_theme)).setText("Running");
        create.findViewById(R.id.tel_create).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.state().telCommands.runningMeetingOf(alice) != null;
            }
        }, 10000);

        TelNowsInGroupActivity group = teamMeetings(tel, createTeam("Ops", "10002"));
        group.findViewById(R.id.tel_create_now).performClick();
        assertEquals("已有电话会议进行中，请稍后再尝试", MeTab.toastText());
        Intent started;
        do {
            started = Shadows.shadowOf(group).getNextStartedActivity();
            // the contacts permission the screen asks for is no screen of the app
        } while (started != null && started.getComponent() == null);
        assertNull(started);
    }
}

package im.yixin.b.qiye.tel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.work.WorkTabTest;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.HistoryActivity;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.module.telemeeting.TelCreateNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowActivity;
import im.yixin.b.qiye.module.telemeeting.fragment.TelImmediateFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelNowWaitFragment;
import im.yixin.b.qiye.module.telemeeting.service.FloatViewService;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TelMeetingTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
        AppServer.state().telCommands.clearNows();
    }

    /** The floating call view's service, as the system runs it for the screens that bind it. */
    static FloatViewService floatService;

    /**
     * Logs in and opens the work tab (its apps, the phone meeting app among them, are loaded);
     * returns the main screen.
     */
    static Activity openWorkTab(String account, String password) {
        floatService = bindFloatService();
        // the me tab first: it shows the user's own card, which a new meeting lists first
        final Activity main = MeTab.open(account, password);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsDataCache.getInstance().getContact(UserSession.getAccount()) != null;
            }
        }, 15000);
        WorkTabTest.apps(WorkTabTest.showWorkTab(main));
        return main;
    }

    /** The system hands the screens that bind it the floating call view's service: returns the service. */
    public static FloatViewService bindFloatService() {
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatViewService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Logs in and opens the phone meeting app of the work tab; returns the meetings screen. */
    static TelMainActivity openMeetings(String account, String password) {
        final TelMainActivity tel = (TelMainActivity) WorkTabTest.openApp(openWorkTab(account, password), "conference");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d == null || !d.isShowing();
            }
        }, 10000);
        return tel;
    }

    static TelImmediateFragment immediateTab(TelMainActivity tel) {
        for (Fragment f : tel.getSupportFragmentManager().getFragments()) {
            if (f instanceof TelImmediateFragment) {
                return (TelImmediateFragment) f;
            }
        }
        throw new AssertionError("no immediate tab");
    }

    /** The contacts the selector hands back for these users. */
    static ArrayList<TelContact> contacts(String... accounts) {
        ArrayList<TelContact> chosen = new ArrayList<TelContact>();
        for (String account : accounts) {
            ServerState.User user = AppServer.state().findUser(account);
            TelContact contact = new TelContact();
            contact.setUid(user.uid);
            contact.setName(user.name);
            contact.setPhone(user.mobile);
            chosen.add(contact);
        }
        return chosen;
    }

    /**
     * On the create screen: names the meeting and creates it; the phone system reaches the
     * members and the meeting screen opens, showing all of them connected.
     */
    static TelNowActivity createAndConnect(final Activity create, String theme, final long owner, int members) {
        assertEquals(TelCreateNowActivity.class, create.getClass());
        ((EditText) create.findViewById(R.id.tel_now_theme)).setText(theme);
        create.findViewById(R.id.tel_create).performClick();
        final JSONObject[] meeting = new JSONObject[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                meeting[0] = AppServer.state().telCommands.runningMeetingOf(owner);
                // the screen has the reply once it waits for the phone system
                return meeting[0] != null && ((FragmentActivity) create).getSupportFragmentManager()
                        .findFragmentByTag(TelNowWaitFragment.class.getSimpleName()) != null;
            }
        }, 10000);
        assertEquals(members, meeting[0].getJSONArray("memberList").size());

        AppServer.state().telCommands.connect(meeting[0].getLongValue("nowId"));
        final Activity now = MeTab.waitNext(create);
        assertEquals(TelNowActivity.class, now.getClass());
        final String count = members + "/" + members;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) now.findViewById(R.id.tel_menbers_count)).getText().toString());
            }
        }, 10000);
        assertEquals(theme, ((TextView) now.findViewById(R.id.tel_now_theme)).getText().toString());
        return (TelNowActivity) now;
    }

    /** Taps the view as a user does: a tap within 350 ms of the last one is taken for a repeat. */
    static void tap(View view) {
        final long waited = System.currentTimeMillis() + 400;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > waited;
            }
        }, 1000);
        view.performClick();
    }

    /** Ends the meeting from its screen: asked first, then the screen closes. */
    static void endMeeting(final TelNowActivity now) {
        tap(now.findViewById(R.id.tel_now_end));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.easy_dialog_positive_btn).performClick();
        AppRun.untilFinished(now, 10000);
    }

    /** Taps the row of the list that shows the text, once it shows; returns the screen it opens. */
    static Activity tapRow(Activity screen, View pullList, final String text) {
        final ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.rowWithText(list, text) != null;
            }
        }, 10000);
        View row = AppRun.rowWithText(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return MeTab.waitNext(screen);
    }

    /** A booked meeting's detail opened from a list: it shows the meeting's subject. */
    static Activity detailOf(Activity screen, View pullList, final String theme) {
        final Activity detail = tapRow(screen, pullList, theme);
        assertEquals(TelDetailActivity.class, detail.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TelBookTest.hasText(detail.getWindow().getDecorView(), theme);
            }
        }, 10000);
        return detail;
    }

    /**
     * Each list opens the meeting of the row tapped: an ended meeting of the immediate tab is
     * called again; the booked ones, first and second, open their details, and so does the
     * cancelled one in the history.
     */
    @Test
    public void eachListOpensTheTappedMeeting() {
        TelMainActivity tel = openMeetings("dave@example.com", "dave12345");
        long dave = AppServer.state().findUser("dave@example.com").uid;
        immediateTab(tel).startCreateNow(contacts("bob@example.com"));
        endMeeting(createAndConnect(AppRun.next(tel), "Daily call", dave, 2));
        TelBookTest.book(tel, "Plan A");
        // the first booking's screen is gone, so it doesn't hear the second one's reply
        AppRun.closeFinished();
        TelBookTest.book(tel, "Plan B");

        // the immediate tab reloads when shown
        tel.findViewById(R.id.tel_immediate).performClick();
        assertEquals(TelCreateNowActivity.class, tapRow(tel, immediateTab(tel).getView().findViewById(R.id.tel_now_list), "Daily call").getClass());
        assertEquals("Daily call", AppServer.state().telCommands.runningMeetingOf(dave).getString("theme"));

        View booked = TelBookTest.appointmentTab(tel).getView();
        detailOf(tel, booked.findViewById(R.id.tel_now_list), "Plan A");
        Activity detail = detailOf(tel, booked.findViewById(R.id.tel_now_list), "Plan B");
        detail.findViewById(R.id.detail_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.state().telCommands.bookedOf(dave, "Plan B").getIntValue("showState") == 4;
            }
        }, 10000);

        booked.findViewById(R.id.tel_history).performClick();
        Activity history = AppRun.next(tel);
        assertEquals(HistoryActivity.class, history.getClass());
        detailOf(history, history.findViewById(R.id.tel_meetings), "Plan B");
    }

    @Test
    public void immediateMeetingIsCreatedConnectedAndEnded() {
        TelMainActivity tel = openMeetings("alice@example.com", "alice12345");
        ServerState.User alice = AppServer.state().findUser("alice@example.com");

        // the create button asks for the members with the contact selector
        tel.findViewById(R.id.tel_create).performClick();
        assertEquals("im.yixin.b.qiye.module.selector.activity.ContactSelectActivity",
                Shadows.shadowOf(tel).getNextStartedActivity().getComponent().getClassName());
        // the selector hands back bob
        immediateTab(tel).startCreateNow(contacts("bob@example.com"));
        TelNowActivity now = createAndConnect(AppRun.next(tel), "Weekly sync", alice.uid, 2);

        // Alice ends the meeting: the server has it ended
        endMeeting(now);
        assertNull(AppServer.state().telCommands.runningMeetingOf(alice.uid));
    }

    /**
     * The host mutes all: the server mutes the members and the button turns to unmuting. Closing
     * the meeting screen leaves the floating button, which leads back to the meeting.
     */
    @Test
    public void allAreMutedAndTheFloatingButtonLeadsBack() {
        TelMainActivity tel = openMeetings("alice@example.com", "alice12345");
        final ServerState.User alice = AppServer.state().findUser("alice@example.com");
        immediateTab(tel).startCreateNow(contacts("bob@example.com", "carol@example.com"));
        final TelNowActivity now = createAndConnect(AppRun.next(tel), "Standup", alice.uid, 3);

        tap(now.findViewById(R.id.tel_now_silent_all));
        final TextView muteAll = (TextView) now.findViewById(R.id.tel_now_silent_all);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return muteAll.isShown() && now.getString(R.string.tel_cancel_silence).equals(muteAll.getText().toString());
            }
        }, 10000);
        JSONObject meeting = AppServer.state().telCommands.runningMeetingOf(alice.uid);
        assertEquals(1, meeting.getIntValue("allMute"));
        for (Object m : meeting.getJSONArray("memberList")) {
            JSONObject member = (JSONObject) m;
            assertEquals(member.getLongValue("uid") == alice.uid ? 1 : 4, member.getIntValue("state"));
        }

        tap(now.findViewById(R.id.tel_now_close));
        assertTrue(now.isFinishing());
        View floating = ReflectionHelpers.getField(floatService, "floatView");
        assertNotNull(floating);
        floating.performClick();
        Intent back = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TelNowActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<TelNowActivity> again = Robolectric.buildActivity(TelNowActivity.class, back).setup();
        try {
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Standup".equals(((TextView) again.get().findViewById(R.id.tel_now_theme)).getText().toString());
                }
            }, 10000);
            assertNull(ReflectionHelpers.getField(floatService, "floatView"));
        } finally {
            again.pause().stop().destroy();
        }
    }
}

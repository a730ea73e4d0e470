package im.yixin.b.qiye.tel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.main.fragment.HomeFragment;
import im.yixin.b.qiye.module.telemeeting.TelCreateNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowActivity;
import im.yixin.b.qiye.module.telemeeting.fragment.TelImmediateFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelNowWaitFragment;
import im.yixin.b.qiye.module.telemeeting.service.FloatViewService;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TelMeetingTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    /** Logs in and opens the phone meeting app of the work tab; returns the meetings screen. */
    static TelMainActivity openMeetings(String account, String password) {
        // the system hands the screens that bind it the floating call view's service
        FloatViewService floatView = Robolectric.buildService(FloatViewService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatViewService.class),
                floatView.onBind(new Intent()));
        // the me tab first: it shows the user's own card, which a new meeting lists first
        final Activity main = MeTab.open(account, password);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsDataCache.getInstance().getContact(UserSession.getAccount()) != null;
            }
        }, 15000);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).viewPager.setCurrentItem(2);
            }
        }
        final GridView[] grid = new GridView[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid[0] = (GridView) main.findViewById(R.id.op_apps);
                return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0;
            }
        }, 10000);
        ListAdapter apps = grid[0].getAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            Object app = apps.getItem(i);
            if (app instanceof AppItem && "conference".equals(((AppItem) app).getAppId())) {
                grid[0].performItemClick(null, i, i);
                break;
            }
        }
        final TelMainActivity tel = (TelMainActivity) AppRun.next(main);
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

    @Test
    public void immediateMeetingIsCreatedAndConnected() {
        TelMainActivity tel = openMeetings("alice@example.com", "alice12345");
        final ServerState.User alice = AppServer.state().findUser("alice@example.com");
        ServerState.User bob = AppServer.state().findUser("bob@example.com");

        // the create button asks for the members with the contact selector
        tel.findViewById(R.id.tel_create).performClick();
        assertEquals("im.yixin.b.qiye.module.selector.activity.ContactSelectActivity",
                Shadows.shadowOf(tel).getNextStartedActivity().getComponent().getClassName());
        // the selector hands back bob
        TelContact contact = new TelContact();
        contact.setUid(bob.uid);
        contact.setName(bob.name);
        contact.setPhone(bob.mobile);
        ArrayList<TelContact> chosen = new ArrayList<TelContact>();
        chosen.add(contact);
        immediateTab(tel).startCreateNow(chosen);
        final Activity create = AppRun.next(tel);
        assertEquals(TelCreateNowActivity.class, create.getClass());

        ((EditText) create.findViewById(R.id.tel_now_theme)).setText("Weekly sync");
        create.findViewById(R.id.tel_create).performClick();
        final JSONObject[] meeting = new JSONObject[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                meeting[0] = AppServer.state().telCommands.runningMeetingOf(alice.uid);
                // the screen has the reply once it waits for the phone system
                return meeting[0] != null && ((FragmentActivity) create).getSupportFragmentManager()
                        .findFragmentByTag(TelNowWaitFragment.class.getSimpleName()) != null;
            }
        }, 10000);
        assertEquals(2, meeting[0].getJSONArray("memberList").size());

        // the phone system reaches the members: the meeting screen opens
        AppServer.state().telCommands.connect(meeting[0].getLongValue("nowId"));
        final Activity now = MeTab.waitNext(create);
        assertEquals(TelNowActivity.class, now.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2/2".equals(((TextView) now.findViewById(R.id.tel_menbers_count)).getText().toString());
            }
        }, 10000);
        assertEquals("Weekly sync", ((TextView) now.findViewById(R.id.tel_now_theme)).getText().toString());
    }
}

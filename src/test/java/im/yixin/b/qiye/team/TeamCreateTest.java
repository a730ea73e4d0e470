package im.yixin.b.qiye.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.selector.fragment.BottomSelectFragment;
import im.yixin.b.qiye.module.team.activity.TeamCreateActivity;
import im.yixin.b.qiye.module.team.activity.TeamListActivity;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    /** Waits for the screen to start another and returns it. */
    static Activity nextScreen(final Activity from) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = Shadows.shadowOf(from).peekNextStartedActivity();
                if (i != null && i.getComponent() == null) {
                    Shadows.shadowOf(from).getNextStartedActivity();
                    return false;
                }
                return i != null;
            }
        }, 10000);
        return AppRun.next(from);
    }

    /** The text a toast's own view shows. */
    private static String textOf(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = textOf(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null && t.length() > 0) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void teamListCreatesANamedTeamOfTheChosenColleagues() {
        Activity main = ContactScreens.contactsTab("alice@example.com", "alice12345");
        ListView funcs = (ListView) main.findViewById(R.id.contact_list_view);
        Activity teams = ContactScreens.clickRow(main, funcs, 1);
        assertEquals(TeamListActivity.class, teams.getClass());
        ListView list = ContactScreens.waitForRows(teams, R.id.group_list, 1);

        // the create entry opens the colleague selector; bob and carol are chosen and confirmed
        Activity selector = ContactScreens.clickRow(teams, list, 0);
        assertEquals(ContactSelectActivity.class, selector.getClass());
        BottomSelectFragment bottom = null;
        for (Fragment f : ((FragmentActivity) selector).getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSelectFragment) {
                bottom = (BottomSelectFragment) f;
            }
        }
        assertNotNull(bottom);
        bottom.addContact(new ContactsContact(ContactsDataCache.getInstance().getContactFromDB("10002")));
        bottom.addContact(new ContactsContact(ContactsDataCache.getInstance().getContactFromDB("10003")));
        bottom.getView().findViewById(R.id.btnSelect).performClick();

        // the server allows a team of three: the name screen creates it
        final Activity create = nextScreen(selector);
        assertEquals(TeamCreateActivity.class, create.getClass());
        // a name of spaces only is refused with a hint
        ((EditText) create.findViewById(R.id.et_name)).setText("   ");
        create.findViewById(R.id.btn_enter).performClick();
        assertEquals("群名称不能为空", textOf(ShadowToast.getLatestToast().getView()));
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.et_name)).setText("Launch crew");
        create.findViewById(R.id.btn_enter).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        }, 10000);
        Team team = null;
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            if ("Launch crew".equals(t.getName())) {
                team = t;
            }
        }
        assertNotNull(team);
        assertEquals(3, NIMClient.getService(TeamService.class).queryMemberListBlock(team.getId()).size());
    }
}

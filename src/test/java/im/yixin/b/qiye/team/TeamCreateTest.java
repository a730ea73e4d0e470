/*
 * Creates a team through the app's own screens: the colleague selector opened from the team list,
 * then the name screen, after which the team is looked up through the IM SDK by its name. The name
 * screen is also checked to refuse a blank name. nextScreen is the shared helper for waiting on a
 * screen start that follows asynchronous work, and the selector tests use it too.
 */
package im.yixin.b.qiye.team;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.selector.fragment.BottomSelectFragment;
import im.yixin.b.qiye.module.team.activity.TeamCreateActivity;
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

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Waits for the screen to start another and returns it. */
    static Activity nextScreen(final Activity from) {
        // Polls up to 10 seconds for a started intent. Intents with no component, which are
        // implicit, are taken off the queue and ignored, so only an explicit screen start ends the
        // wait; peek leaves that intent queued for AppRun.next.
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

    @Test
    public void teamListCreatesANamedTeamOfTheChosenColleagues() {
        // the team list's create entry opens the colleague selector; bob and carol are chosen and confirmed
        Activity selector = TeamSelectorTest.openSelector();
        BottomSelectFragment bottom = TeamSelectorTest.bottomBar(selector);
        // Contacts are put into the bottom bar directly from the contacts cache by account id,
        // instead of by tapping rows.
        bottom.addContact(new ContactsContact(ContactsDataCache.getInstance().getContactFromDB("10002")));
        bottom.addContact(new ContactsContact(ContactsDataCache.getInstance().getContactFromDB("10003")));
        bottom.getView().findViewById(R.id.btnSelect).performClick();

        // the server allows a team of three: the name screen creates it
        final Activity create = nextScreen(selector);
        assertEquals(TeamCreateActivity.class, create.getClass());
        // a name of spaces only is refused with a hint
        ((EditText) create.findViewById(R.id.et_name)).setText("   ");
        create.findViewById(R.id.btn_enter).performClick();
        // The toast is the empty-name hint; a name of three spaces must count as empty, and the
        // screen stays open.
        assertEquals("群名称不能为空", MeTab.toastText());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.et_name)).setText("Launch crew");
        create.findViewById(R.id.btn_enter).performClick();
        // Waits up to 10 seconds for the name screen to finish before looking for the team.
        AppRun.untilFinished(create, 10000);
        Team team = null;
        // Scans every team for the name; if several match, the last one wins.
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            if ("Launch crew".equals(t.getName())) {
                team = t;
            }
        }
        assertNotNull(team);
        // Three members: the creator and the two chosen accounts.
        assertEquals(3, NIMClient.getService(TeamService.class).queryMemberListBlock(team.getId()).size());
    }
}

/*
 * Tests the team info screen and the screens behind its rows: rename, announcement, nickname and
 * settings as owner, and the read-only view a plain member gets. createTeam calls the IM SDK
 * directly and polls until its callback yields an id. openInfo then walks the UI from the contacts
 * tab through the team list and the chat's action bar to the info screen. openInfo is shared with
 * the barcode, member and selector tests. Each change is checked by querying the SDK's team store,
 * not only the screen.
 */
package im.yixin.b.qiye.team;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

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
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.module.team.activity.TeamAnnounceActivity;
import im.yixin.b.qiye.module.team.activity.TeamInfoActivity;
import im.yixin.b.qiye.module.team.activity.TeamNameUpdateActivity;
import im.yixin.b.qiye.module.team.activity.TeamNickNameUpdateActivity;
import im.yixin.b.qiye.module.team.activity.TeamSettingActivity;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeamInfoTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** The logged-in user creates a team with bob and carol, as the creation screen does; answers its id. */
    static String createTeam(String name) {
        // The fields as the creation screen sets them: joining needs no verification, every member
        // may invite, and invitees join without approving.
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        return createTeam(fields, "10002", "10003");
    }

    /** The logged-in user creates an advanced team of the fields with these accounts; answers its id. */
    public static String createTeam(Map<TeamFieldEnum, Serializable> fields, String... accounts) {
        // A one-element array lets the anonymous callback hand the id back to the test thread.
        final String[] id = new String[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "",
                Arrays.asList(accounts)).setCallback(new RequestCallbackWrapper<CreateTeamResult>() {
                    @Override
                    public void onResult(int code, CreateTeamResult result, Throwable exception) {
                        id[0] = result.getTeam().getId();
                    }
                });
        // Polls up to 5 seconds for the callback to set the id.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id[0] != null;
            }
        }, 5000);
        return id[0];
    }

    /** Logs in as alice, creates the team, opens it from the team list and its info from the chat's action bar. */
    static TeamInfoActivity openInfo(String teamName) {
        // The team is created after the login because the SDK creates it for the logged-in user.
        Activity main = ContactScreens.contactsTab("alice@example.com", "alice12345");
        createTeam(teamName);
        Activity teams = TeamSelectorTest.teamList(main);
        // Waits until the new team shows up in the list and returns its row.
        int row = ContactScreens.waitForRow(teams, R.id.group_list, teamName);
        ListView list = (ListView) teams.findViewById(R.id.group_list);
        Activity chat = ContactScreens.clickRow(teams, list, row);
        // the team info action is the last one of the chat's action bar
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(chat);
        // Filling a RoboMenu through onCreateOptionsMenu makes the item count known, so size - 1
        // picks the last action.
        chat.onCreateOptionsMenu(menu);
        Shadows.shadowOf(chat).clickMenuItem(menu.size() - 1);
        Activity info = AppRun.next(chat);
        assertEquals(TeamInfoActivity.class, info.getClass());
        return (TeamInfoActivity) info;
    }

    /** Taps the button the screen put into its action bar. */
    static void actionButton(Activity screen) {
        ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getCustomView().performClick();
    }

    /**
     * Taps the row and returns the screen it opened.
     */
    static Activity openRow(Activity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        return AppRun.next(screen);
    }

    @Test
    public void ownerRenamesTheTeamAndPublishesAnAnnouncement() {
        final TeamInfoActivity info = openInfo("Roadmap");
        final String tid = info.getIntent().getStringExtra("EXTRA_ID");
        // The name row's description, read again after the rename to see that the info screen
        // refreshed.
        TextView nameDesc = (TextView) info.findViewById(R.id.item_team_name).findViewById(R.id.item_desc);
        assertEquals("Roadmap", nameDesc.getText().toString());

        final Activity rename = openRow(info, R.id.item_team_name);
        assertEquals(TeamNameUpdateActivity.class, rename.getClass());
        ((EditText) rename.findViewById(R.id.et_name)).setText("Roadmap 2027");
        // The editing screens save through their action bar button.
        actionButton(rename);
        // Waits up to 5 seconds for the rename screen to finish; the SDK's copy of the team must
        // then carry the new name.
        AppRun.untilFinished(rename, 5000);
        assertEquals("Roadmap 2027", NIMClient.getService(TeamService.class).queryTeamBlock(tid).getName());
        // The condition is true from the start; the call only lets pending work run before the row
        // text is checked.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 300);
        assertEquals("Roadmap 2027", nameDesc.getText().toString());

        // no announcement yet: the owner starts in edit mode
        Activity announce = openRow(info, R.id.item_announce);
        assertEquals(TeamAnnounceActivity.class, announce.getClass());
        ((EditText) announce.findViewById(R.id.et_announce)).setText("Kick-off on Monday");
        actionButton(announce);
        // Polls with contains because the stored announcement wraps the text rather than equalling
        // it.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String a = NIMClient.getService(TeamService.class).queryTeamBlock(tid).getAnnouncement();
                return a != null && a.contains("Kick-off on Monday");
            }
        }, 5000);
        String stored = NIMClient.getService(TeamService.class).queryTeamBlock(tid).getAnnouncement();
        // The stored form is JSON with a content field, e.g. {..."content":"Kick-off on
        // Monday"...}.
        assertTrue(stored, stored.contains("\"content\":\"Kick-off on Monday\""));
    }

    /** Taps the switch of the row as a finger does. */
    static void tapSwitch(Activity screen, int rowId) {
        // The switch view is itself the OnTouchListener; a down then an up at (1,1), 10 ms apart,
        // are fed straight to it.
        View sw = screen.findViewById(rowId).findViewById(R.id.item_switch_btn);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0);
        ((View.OnTouchListener) sw).onTouch(sw, down);
        ((View.OnTouchListener) sw).onTouch(sw, up);
    }

    @Test
    public void ownerSetsANicknameAndLetsOnlyAdminsInvite() {
        final TeamInfoActivity info = openInfo("Choir");
        final String tid = info.getIntent().getStringExtra("EXTRA_ID");

        final Activity nick = openRow(info, R.id.item_nick_name);
        assertEquals(TeamNickNameUpdateActivity.class, nick.getClass());
        ((EditText) nick.findViewById(R.id.et_name)).setText("Alto");
        actionButton(nick);
        AppRun.untilFinished(nick, 5000);
        // The nickname is a member field, read for account 10001, the creator.
        assertEquals("Alto", NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10001").getTeamNick());

        Activity setting = openRow(info, R.id.item_setting);
        assertEquals(TeamSettingActivity.class, setting.getClass());
        // The owner-only settings block must be visible, and the invite mode starts as All, as
        // createTeam set it.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.owner_setting_container).getVisibility());
        assertEquals(TeamInviteModeEnum.All, NIMClient.getService(TeamService.class).queryTeamBlock(tid).getTeamInviteMode());
        // Turning on only-admin-invite should change the invite mode from All to Manager.
        tapSwitch(setting, R.id.item_only_admin_invite);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NIMClient.getService(TeamService.class).queryTeamBlock(tid).getTeamInviteMode() == TeamInviteModeEnum.Manager;
            }
        }, 5000);
        assertEquals(TeamInviteModeEnum.Manager, NIMClient.getService(TeamService.class).queryTeamBlock(tid).getTeamInviteMode());
    }

    @Test
    public void aPlainMemberSeesNameAndAnnouncementReadOnly() {
        // Logs in as 10002, which is a normal member of the team that alicesTeam builds on the IM
        // server with 10001 as owner.
        Activity main = ContactScreens.contactsTab("bob@example.com", "bob12345");
        TeamBarcodeTest.alicesTeam("Reading room");
        Activity teams = TeamSelectorTest.teamList(main);
        int row = ContactScreens.waitForRow(teams, R.id.group_list, "Reading room");
        Activity chat = ContactScreens.clickRow(teams, (ListView) teams.findViewById(R.id.group_list), row);
        // The same step as openInfo: the last action bar item opens the team info.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(chat);
        chat.onCreateOptionsMenu(menu);
        Shadows.shadowOf(chat).clickMenuItem(menu.size() - 1);
        Activity info = AppRun.next(chat);
        assertEquals(TeamInfoActivity.class, info.getClass());
        // no settings and no QR code for a plain member of a team only admins invite to
        assertEquals(View.GONE, info.findViewById(R.id.item_setting_container).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.item_barcode_content).getVisibility());

        Activity rename = openRow(info, R.id.item_team_name);
        // A plain member gets a disabled name field, a bottom tip and no save button.
        assertFalse(rename.findViewById(R.id.et_name).isEnabled());
        assertEquals(View.VISIBLE, rename.findViewById(R.id.tv_bottom_tip).getVisibility());
        assertNull(((android.support.v7.app.AppCompatActivity) rename).getSupportActionBar().getCustomView());

        Activity announce = openRow(info, R.id.item_announce);
        // On the announcement screen the tip is shown, the action button is hidden, and none_tip
        // shows because there is no announcement yet.
        assertEquals(View.VISIBLE, announce.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, ((android.support.v7.app.AppCompatActivity) announce).getSupportActionBar().getCustomView().getVisibility());
        assertEquals(View.VISIBLE, announce.findViewById(R.id.none_tip).getVisibility());
    }
}

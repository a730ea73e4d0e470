/*
 * Tests an owner managing members. From the info screen's member grid the test opens the full
 * member list, where a row's list dialog makes 10002 an admin and removes 10003. It then uses the
 * settings' admin list to take the admin role back. Each change is awaited by polling the SDK's
 * team store for up to 5 seconds. pickMenu works on whatever list dialog opened last and is reused
 * by the barcode test.
 */
package im.yixin.b.qiye.team;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.module.team.activity.TeamAdminListActivity;
import im.yixin.b.qiye.module.team.activity.TeamInfoActivity;
import im.yixin.b.qiye.module.team.activity.TeamMemberListActivity;
import im.yixin.b.qiye.module.team.activity.TeamSettingActivity;
import im.yixin.b.qiye.module.team.adapter.TeamMemberAdapter;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Taps the show-all tile of the info screen's member grid; returns the member list. */
    static Activity allMembers(TeamInfoActivity info) {
        // Views are built from the adapter rather than taken from the grid, so the tile need not
        // be on screen; every item whose mode is THIRD has its head view clicked.
        GridView grid = (GridView) info.findViewById(R.id.team_member_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TeamMemberAdapter.Item) grid.getAdapter().getItem(i)).index == TeamMemberAdapter.Mode.THIRD) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_head).performClick();
            }
        }
        return AppRun.next(info);
    }

    /** Picks the entry of the latest list dialog at the position. */
    static void pickMenu(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.easy_dialog_list_view);
        // Clicks a freshly built row view, passing the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void ownerMakesAnAdminAndRemovesAMember() {
        TeamInfoActivity info = TeamInfoTest.openInfo("Ops");
        final String tid = info.getIntent().getStringExtra("EXTRA_ID");
        Activity members = allMembers(info);
        assertEquals(TeamMemberListActivity.class, members.getClass());

        // the owner makes bob an admin: the server allows it, then the IM side stores it
        int bob = ContactScreens.waitForRow(members, R.id.lv_team_member, "Bob Li");
        ListView list = (ListView) members.findViewById(R.id.lv_team_member);
        // Opens the member's option dialog, where entry 2 makes the member an admin.
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
        pickMenu(2);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10002").getType() == TeamMemberType.Manager;
            }
        }, 5000);
        assertEquals(TeamMemberType.Manager, NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10002").getType());

        // and removes carol after confirming
        int carol = ContactScreens.waitForRow(members, R.id.lv_team_member, "Carol Wang");
        list.performItemClick(list.getAdapter().getView(carol, null, list), carol, carol);
        // Entry 3 removes the member, and a confirm dialog follows.
        pickMenu(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10003") == null;
            }
        }, 5000);
        assertNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10003"));
        // The owner and the new admin remain: 3 - 1 = 2.
        assertEquals(2, NIMClient.getService(TeamService.class).queryMemberListBlock(tid).size());

        // the settings' admin list shows bob
        members.finish();
        info.findViewById(R.id.item_setting).performClick();
        Activity setting = AppRun.next(info);
        assertEquals(TeamSettingActivity.class, setting.getClass());
        Activity admins = openAdmins(setting);
        assertEquals(TeamAdminListActivity.class, admins.getClass());
        ListView adminList = (ListView) admins.findViewById(R.id.lv_team_admin);
        // Only 10002 is an admin; the owner is not listed here.
        assertEquals(1, adminList.getAdapter().getCount());

        // tapping bob there and confirming takes the admin role back
        adminList.performItemClick(adminList.getAdapter().getView(0, null, adminList), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        final ListView shown = adminList;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The admin list empties once the change lands; after that the SDK must show the
                // member as Normal.
                return shown.getAdapter().getCount() == 0;
            }
        }, 5000);
        assertEquals(TeamMemberType.Normal, NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10002").getType());
    }

    static Activity openAdmins(Activity setting) {
        setting.findViewById(R.id.item_set_admin).performClick();
        return AppRun.next(setting);
    }
}

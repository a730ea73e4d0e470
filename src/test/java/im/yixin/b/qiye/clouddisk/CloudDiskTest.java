/*
 * Drives the team cloud disk screens end to end under Robolectric, against stub servers started
 * once per class and closed after each test. Each test logs Alice in, has Bob deliver a fresh team
 * with her in it, and may seed the stub server's disk as Bob through its command handler. It then
 * walks from the work tab into the team's file browser and acts through menus, dialogs and list
 * taps. Outcomes are checked by polling the server's entries for the team with idleUntil. The
 * static helpers are also used by the upload tests, usually in the same order: login, team,
 * seeding, openDisk.
 */
package im.yixin.b.qiye.clouddisk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileBrowserActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileDirPickerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamImageFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs each test in a Robolectric JVM, so static fields such as the team counter and the app's
 * singletons carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
    /**
     * Alice's account id; teamWithAlice compares it with the IM core's logged-in account.
     */
    private static final String ALICE = "10001";
    /**
     * Bob's account id; every server-side seeding request is made under it, and he owns each team
     * built here.
     */
    private static final String BOB = "10002";
    /** TeamFileBrowserActivity's "create folder" item of its "more" menu. */
    private static final int MENU_CREATE_FOLDER = 1002;
    /**
     * Bumped once per team built, so two teams made within one JVM get different ids even when
     * their nanoTime parts match.
     */
    private static int teams = 0;

    /**
     * Starts the stub servers once for the whole class, not per test.
     */
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    /**
     * Tears the app down after every test so the next login starts a fresh run.
     */
    @After
    public void close() {
        AppRun.closeAll();
    }

    /**
     * Alice opens the team disks, picks her team's disk, whose root is titled with the team's name,
     * and creates a folder in it.
     */
    @Test
    public void teamDiskIsBrowsedAndAFolderCreated() {
        // The app login comes first; teamWithAlice then waits for the IM login that follows it.
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        TeamFileBrowserActivity browser = openDisk(main, team);

        // Calls the browser's menu handler directly with the create-folder item, skipping the
        // popup menu itself.
        browser.onItemClick(new PopupMenuItem(MENU_CREATE_FOLDER, browser.getString(R.string.create_folder)));
        // Fills the name dialog the menu item just opened and confirms it.
        answerDialog(browser, "Plans");
        final String tid = team.getId();
        // Polls for up to 10000 ms until the server's entries for the team include one named
        // Plans.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry(tid, "Plans") != null;
            }
        }, 10000);
        // The new entry must be a folder, not a file.
        assertTrue(entry(tid, "Plans").getBooleanValue("dir"));
        // The row must also appear in the browser's list, not only on the server.
        waitForRow(browser, (ListView) browser.findViewById(android.R.id.list), "Plans");
        // The action bar title is the team's name, a space, then the team_file string.
        assertEquals(team.getName() + " " + browser.getString(R.string.team_file),
                browser.getSupportActionBar().getTitle().toString());
    }

    /** A folder name the folder already holds is refused: the user is told, nothing is added. */
    @Test
    public void duplicateFolderNameIsRefused() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        // Seeded before the browser opens, so the folder arrives with the first listing.
        serverFolder(team.getId(), "Shared");
        TeamFileBrowserActivity browser = openDisk(main, team);
        ListView list = (ListView) browser.findViewById(android.R.id.list);
        waitForRow(browser, list, "Shared");
        // the load-more footer is no row to tap
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));

        browser.onItemClick(new PopupMenuItem(MENU_CREATE_FOLDER, browser.getString(R.string.create_folder)));
        answerDialog(browser, "Shared");
        // The refusal is recognised by this string showing in a dialog.
        final String hint = browser.getString(R.string.op_failed_dir_duplicate_name);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog may still be null or hidden while the request is pending, so
                // both are checked before its views are searched.
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppRun.withText(d.getWindow().getDecorView(), hint, false) != null;
            }
        }, 10000);
        // Two entries remain on the server for this team; a third would mean the duplicate folder
        // was created anyway.
        assertEquals(2, AppServer.state().cloudDiskCommands.of(team.getId()).size());
    }

    /** Alice taps a data file of the disk: its viewer opens and downloads it from the storage. */
    @Test
    public void fileIsOpenedInItsViewerAndDownloaded() throws Exception {
        // A plain data file is expected to open in the generic viewer.
        openAndDownload("notes.dat", "meeting at ten".getBytes("UTF-8"), TeamFileViewerActivity.class);
    }

    /** A picture of the disk opens in the image viewer, which downloads it. */
    @Test
    public void imageIsOpenedInTheImageViewer() throws Exception {
        // An 8 by 8 bitmap compressed to PNG gives bytes that are a real picture.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The same bytes, named with a .png extension, are expected to open in the image viewer
        // instead.
        openAndDownload("photo.png", png.toByteArray(), TeamImageFileViewerActivity.class);
    }

    /**
     * Seeds the file on the server as Bob, taps its row and checks which viewer opens. It then
     * downloads through that viewer until the local copy has exactly the seeded length, and
     * finally checks that the closed viewer was taken off the delete-listener list.
     */
    private static void openAndDownload(String name, final byte[] bytes, Class<?> viewerType) throws Exception {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        serverFile(team.getId(), name, bytes);
        TeamFileBrowserActivity browser = openDisk(main, team);
        ListView list = (ListView) browser.findViewById(android.R.id.list);
        View row = waitForRow(browser, list, name);
        clickRow(list, row);
        // The activity started by the row tap must be of the expected viewer class.
        Activity viewer = AppRun.next(browser);
        assertEquals(viewerType, viewer.getClass());
        // The viewer's file_meta extra gives the local path the download is written to.
        final TeamFileMeta meta = (TeamFileMeta) viewer.getIntent().getSerializableExtra("file_meta");
        // on mobile data the viewer waits for the download button and asks first
        viewer.findViewById(R.id.download_btn).performClick();
        // Confirms the download in the dialog the button opened, by clicking the text of
        // confirm_download.
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.confirm_download));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once a regular file at that path holds exactly as many bytes as were
                // seeded; a partial file keeps the poll going.
                File f = new File(meta.getAbsolutePath());
                return f.isFile() && f.length() == bytes.length;
            }
        }, 10000);
        // closed, the viewer no longer hears of the disk's deletes
        viewer.finish();
        // The listener list is read only after the finished viewer has been handled by
        // closeFinished.
        AppRun.closeFinished();
        // Reads the manager's private listener list by reflection, since the check needs its
        // contents.
        List<?> listeners = ReflectionHelpers.getField(DeleteTeamFileTaskManager.getInstance(), "mDeleteListenerList");
        assertFalse(listeners.contains(viewer));
    }

    /** Alice renames a folder of her team's disk from its row's menu. */
    @Test
    public void folderIsRenamed() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        serverFolder(team.getId(), "Drafts");
        TeamFileBrowserActivity browser = openDisk(main, team);
        // Opens the Drafts row's own menu and taps its rename item, which shows the name dialog.
        rowMenu(browser, "Drafts", R.id.menu_rename);
        answerDialog(browser, "Final");
        final String tid = team.getId();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires both the new name to be present and the old one to be gone, so an added
                // copy would not pass.
                return entry(tid, "Final") != null && entry(tid, "Drafts") == null;
            }
        }, 10000);
    }

    /** Alice moves a folder into another one, picking the target in the folder picker. */
    @Test
    public void folderIsMovedIntoAnother() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        serverFolder(team.getId(), "Archive");
        serverFolder(team.getId(), "Notes");
        TeamFileBrowserActivity browser = openDisk(main, team);
        // The move item starts the folder picker for a result.
        rowMenu(browser, "Notes", R.id.menu_move);
        // Peeked before AppRun.next takes the started activity, so the request intent is still at
        // hand for returnResult.
        Intent pick = Shadows.shadowOf(browser).peekNextStartedActivity();
        Activity picker = AppRun.next(browser);
        assertEquals(TeamFileDirPickerActivity.class, picker.getClass());
        ListView dirs = (ListView) picker.findViewById(android.R.id.list);
        View archive = waitForRow(picker, dirs, "Archive");
        clickRow(dirs, archive);
        // Lets the picker act on the tap on Archive before move_here is clicked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        picker.findViewById(R.id.move_here).performClick();
        // Clicking move_here must finish the picker, which hands its result back.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the browser against the peeked request intent; the
        // browser then issues the move.
        AppRun.returnResult(browser, pick, picker);
        final String tid = team.getId();
        // Archive's server id is the parent Notes must end up under.
        final long archiveId = entry(tid, "Archive").getLongValue("fileId");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry(tid, "Notes").getLongValue("parentId") == archiveId;
            }
        }, 10000);
    }

    /** Alice deletes a folder of her team's disk from its row's menu, after confirming. */
    @Test
    public void folderIsDeleted() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        serverFolder(team.getId(), "Old");
        TeamFileBrowserActivity browser = openDisk(main, team);
        rowMenu(browser, "Old", R.id.menu_remove);
        // Confirms the removal by clicking the dialog text of menu_remove_file.
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), browser.getString(R.string.menu_remove_file));
        final String tid = team.getId();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry(tid, "Old") == null;
            }
        }, 10000);
    }

    /** Bob made this folder in the team's disk. */
    static void serverFolder(String tid, String name) {
        long root = rootOf(tid);
        JSONObject req = new JSONObject();
        req.put("groupId", tid);
        req.put("parentId", root);
        req.put("name", name);
        req.put("dir", true);
        AppServer.state().cloudDiskCommands.handle(570, BOB, req);
    }

    /** Bob uploaded this file to the team's root from another device. */
    static void serverFile(String tid, String name, byte[] bytes) throws Exception {
        long root = rootOf(tid);
        JSONObject req = new JSONObject();
        req.put("groupId", tid);
        req.put("fileSize", bytes.length);
        String transmitId = AppServer.state().cloudDiskCommands.handle(582, BOB, req).getJSONObject("result").getString("transmitId");
        AppServer.state().cloudStorage.store(transmitId, bytes);
        req = new JSONObject();
        req.put("groupId", tid);
        req.put("parentId", root);
        req.put("name", name);
        req.put("dir", false);
        req.put("transmitId", transmitId);
        AppServer.state().cloudDiskCommands.handle(570, BOB, req);
    }

    /** The id of the team disk's root folder. */
    static long rootOf(String tid) {
        JSONObject req = new JSONObject();
        req.put("groupId", tid);
        req.put("creator", BOB);
        return AppServer.state().cloudDiskCommands.handle(584, BOB, req).getJSONObject("result").getLongValue("fileId");
    }

    /** A new advanced team of Bob's with Alice in it. */
    static Team teamWithAlice() {
        // the IM login follows the app login
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NimCore.status == StatusCode.LOGINED && ALICE.equals(NimCore.account);
            }
        }, 10000);
        Team team = new Team();
        // Parsed as 30000 + counter + (nanoTime % 1000) * 10; for example, with the counter at 1
        // and nanoTime ending in 437 the id is 30000 + 1 + 4370 = "34371".
        team.id = String.valueOf(30000 + (++teams) + System.nanoTime() % 1000 * 10);
        team.name = "Disk team " + team.id;
        team.creator = BOB;
        long now = System.currentTimeMillis();
        List<TeamMember> members = new ArrayList<TeamMember>();
        members.add(new TeamMember(team.id, BOB, TeamMemberType.Owner, now));
        members.add(new TeamMember(team.id, ALICE, TeamMemberType.Normal, now));
        // Bob owns the team and Alice is a normal member; the stub IM server pushes the team and
        // its members to the app.
        NimServer.deliverTeam(BOB, team, members);
        final String tid = team.id;
        // The team is returned only once the app's team cache holds it, since the disk list is
        // built from the app's teams.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TeamCache.getInstance().getTeam(tid) != null;
            }
        }, 10000);
        return team;
    }

    /** From the main screen to the team disks, then into the team's disk. */
    static TeamFileBrowserActivity openDisk(Activity main, Team team) {
        // Uses the work tab helpers to show the work tab and open the app registered as clouddisk.
        Activity disks = im.yixin.b.qiye.work.WorkTabTest.openApp(
                im.yixin.b.qiye.work.WorkTabTest.showWorkTab(main), "clouddisk");
        ListView list = (ListView) disks.findViewById(R.id.team_cloud_disk_list);
        // The team disk list is filled asynchronously, so its row is awaited by the team's name.
        View row = waitForRow(disks, list, team.getName());
        clickRow(list, row);
        Activity browser = AppRun.next(disks);
        assertEquals(TeamFileBrowserActivity.class, browser.getClass());
        return (TeamFileBrowserActivity) browser;
    }

    /** Types the text into the latest dialog's input and confirms it. */
    static void answerDialog(Activity screen, String text) {
        // Acts on whichever dialog was shown last, so it must be called right after the step that
        // opens it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppRun.find(dialog, EditText.class).setText(text);
        // Confirms with the button whose text is the platform's OK string.
        AppRun.clickText(dialog, screen.getString(android.R.string.ok));
    }

    /** Opens the menu of the browser's row showing the name and taps the item. */
    static void rowMenu(TeamFileBrowserActivity browser, String name, int itemId) {
        // The row is awaited first, since the listing may still be loading.
        View row = waitForRow(browser, (ListView) browser.findViewById(android.R.id.list), name);
        row.findViewById(R.id.btn_more).performClick();
        // The menu item is looked up inside the row's own views after btn_more is clicked.
        row.findViewById(itemId).performClick();
    }

    /**
     * Taps the row through the list's item-click path, with the adapter position and item id that
     * belong to that row view.
     */
    static void clickRow(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Returns the first row showing the text once it appears, polling for up to 10000 ms.
     */
    static View waitForRow(Activity screen, final ListView list, final String text) {
        // A one-slot array lets the anonymous Callable hand the found row back, since a captured
        // local must be final.
        final View[] row = new View[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = AppRun.rowWithText(list, text);
                return row[0] != null;
            }
        }, 10000);
        return row[0];
    }

    /**
     * Scans the stub server's entries for the team and returns the first whose name matches, or
     * null when none does; a name held twice yields the earlier one.
     */
    static JSONObject entry(String tid, String name) {
        for (JSONObject e : AppServer.state().cloudDiskCommands.of(tid)) {
            if (name.equals(e.getString("name"))) {
                return e;
            }
        }
        return null;
    }
}

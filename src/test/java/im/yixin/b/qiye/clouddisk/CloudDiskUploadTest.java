/*
 * Exercises uploads from the phone into a team disk, using CloudDiskTest's helpers for login,
 * team, seeding and list taps. One test picks a file in the picker and checks the server's new
 * entry and its size. Another plants a half-stored upload plus a pending local row and checks that
 * tapping the row completes it under the same transmit id. The last uploads two files, one of
 * whose names Bob takes first, and waits for the success and failure summary. The picker's result
 * is handed back to the browser through AppRun.returnResult with the intent peeked when the picker
 * started.
 */
package im.yixin.b.qiye.clouddisk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileBrowserActivity;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static im.yixin.b.qiye.clouddisk.CloudDiskTest.clickRow;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.entry;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.openDisk;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.rootOf;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.serverFile;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.teamWithAlice;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A file picked from the phone goes to the team's disk: its bytes to the storage, its entry to the disk. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskUploadTest {
    /** TeamFileBrowserActivity's "upload file" item of its "more" menu. */
    private static final int MENU_UPLOAD_FILE = 1001;

    /**
     * The stub servers start once for the class.
     */
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    /**
     * The app is torn down after each test.
     */
    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Alice picks a file from her phone in the disk's file picker; it is uploaded to the disk. */
    @Test
    public void fileIsPickedAndUploaded() throws Exception {
        // The nanoTime suffix gives each run a file name that no earlier test left on external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "report-" + System.nanoTime() + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("quarterly numbers".getBytes("UTF-8"));
        out.close();
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        TeamFileBrowserActivity browser = openDisk(main, team);

        // Calls the browser's menu handler directly with the upload item, which starts the file
        // picker.
        browser.onItemClick(new PopupMenuItem(MENU_UPLOAD_FILE, browser.getString(R.string.upload_file)));
        // Peeked before AppRun.next takes the started picker, so the request intent is kept for
        // returnResult.
        Intent pick = Shadows.shadowOf(browser).peekNextStartedActivity();
        Activity picker = AppRun.next(browser);
        assertEquals(FilesPickerActivity.class, picker.getClass());
        ListView files = (ListView) picker.findViewById(android.R.id.list);
        View row = waitForRow(picker, files, file.getName());
        // Selects the file's row; the item id passed is 0.
        files.performItemClick(row, files.getPositionForView(row), 0);
        // btn_ok is looked up from the window's root view rather than from the picker's list.
        View ok = picker.getWindow().getDecorView().getRootView().findViewById(R.id.btn_ok);
        ok.performClick();
        // Confirming must finish the picker, so its result can be handed back.
        assertTrue(picker.isFinishing());
        AppRun.returnResult(browser, pick, picker);

        final String tid = team.getId();
        final String name = file.getName();
        // Polls for up to 15000 ms until the server lists an entry with the file's name.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry(tid, name) != null;
            }
        }, 15000);
        // The server's recorded size must equal the local file's length.
        assertEquals(file.length(), entry(tid, name).getLongValue("size"));
    }

    /**
     * An upload broke off after the first half of the file reached the storage; its row waits in
     * the disk as not uploaded. Alice taps it: the rest is sent under the same transmit id.
     */
    @Test
    public void interruptedUploadIsResumed() throws Exception {
        byte[] bytes = "minutes of the board meeting, all pages".getBytes("UTF-8");
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        final String tid = team.getId();
        JSONObject req = new JSONObject();
        req.put("groupId", tid);
        req.put("fileSize", bytes.length);
        // Opens an upload as Alice (10001) for the full size and keeps the transmitId from the
        // reply's result.
        String transmitId = AppServer.state().cloudDiskCommands.handle(582, "10001", req)
                .getJSONObject("result").getString("transmitId");
        // Stores only the first half in the storage: of these 39 bytes, 39 / 2 = 19 are stored.
        AppServer.state().cloudStorage.store(transmitId, java.util.Arrays.copyOf(bytes, bytes.length / 2));
        // the row the upload left: the pending copy of the file, as the browser makes it
        TeamFileMeta pending = new TeamFileMeta();
        pending.setGroupId(tid);
        pending.setParentId(rootOf(tid));
        // The file id is the negated current time, a negative number.
        pending.setFileId(-System.currentTimeMillis());
        pending.setName("minutes.txt");
        pending.setSize(bytes.length);
        pending.setCreator("10001");
        pending.setModifier("10001");
        pending.setLastUpdater("10001");
        pending.setDir(false);
        // Marks the row as not uploaded, with the transmit id of the interrupted upload.
        pending.setDirty(true);
        pending.setTransmitId(transmitId);
        // Writes the whole file at the meta's own local path, making parent folders first, so the
        // resumed upload has all 39 bytes to read.
        File copy = new File(pending.getAbsolutePath());
        copy.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(copy);
        out.write(bytes);
        out.close();
        // Puts the pending row into the app's database before the browser opens, so the browser
        // lists it.
        assertTrue(AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(pending));

        TeamFileBrowserActivity browser = openDisk(main, team);
        ListView list = (ListView) browser.findViewById(android.R.id.list);
        // Tapping the pending row is what resumes the upload.
        clickRow(list, waitForRow(browser, list, "minutes.txt"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry(tid, "minutes.txt") != null;
            }
        }, 15000);
        // The finished entry must carry the transmit id of the interrupted upload, not a new one.
        assertEquals(transmitId, entry(tid, "minutes.txt").getString("transmitId"));
        // The entry's size must be the full length, 39, not the 19 bytes stored first.
        assertEquals(bytes.length, entry(tid, "minutes.txt").getLongValue("size"));
    }

    /** Of two files Alice uploads, the last to go has a name the folder already holds: a summary follows. */
    @Test
    public void batchWhoseLastFileFailsEndsWithASummary() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        String stamp = String.valueOf(System.nanoTime());
        // Both names share one stamp, so they are new to the disk on each run.
        File[] picked = {new File(dir, "plan-" + stamp + ".txt"), new File(dir, "budget-" + stamp + ".txt")};
        for (File f : picked) {
            FileOutputStream out = new FileOutputStream(f);
            out.write("figures".getBytes("UTF-8"));
            out.close();
        }
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        TeamFileBrowserActivity browser = openDisk(main, team);

        browser.onItemClick(new PopupMenuItem(MENU_UPLOAD_FILE, browser.getString(R.string.upload_file)));
        Intent pick = Shadows.shadowOf(browser).peekNextStartedActivity();
        Activity picker = AppRun.next(browser);
        ListView files = (ListView) picker.findViewById(android.R.id.list);
        // Each file's row is awaited and tapped, selecting both.
        for (File f : picked) {
            View row = waitForRow(picker, files, f.getName());
            files.performItemClick(row, files.getPositionForView(row), 0);
        }
        picker.getWindow().getDecorView().getRootView().findViewById(R.id.btn_ok).performClick();
        // Reads the picker's result before it is returned; index 1 of file_uris is the file the
        // test treats as uploaded last.
        List<String> paths = Shadows.shadowOf(picker).getResultIntent().getStringArrayListExtra("file_uris");
        // Bob has meanwhile put a file under the name of the one uploaded last
        serverFile(team.getId(), new File(paths.get(1)).getName(), "old".getBytes("UTF-8"));
        // Only now does the browser get the picked files and start uploading.
        AppRun.returnResult(browser, pick, picker);

        // The expected dialog text is the success count line for 1 followed directly by the
        // failure count line for 1.
        final String summary = String.format(browser.getString(R.string.upload_succeed_count), "1")
                + String.format(browser.getString(R.string.upload_failed_count), "1");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The latest dialog must be showing and hold that summary text.
                return d.isShowing() && AppRun.withText(d.getWindow().getDecorView(), summary, false) != null;
            }
        }, 15000);
        // The file uploaded first still reached the disk.
        assertTrue(entry(team.getId(), new File(paths.get(0)).getName()) != null);
    }
}

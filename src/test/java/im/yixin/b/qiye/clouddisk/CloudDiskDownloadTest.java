/*
 * Runs two cloud disk flows end to end under Robolectric against the loopback servers, using
 * CloudDiskTest's helpers to find a team and put a file on the server. The first test goes from a
 * row's menu to the folder picker, hands the picker's result back to the browser by hand, and then
 * polls the phone's folder until the bytes arrive. The second test opens a text file and checks
 * the URL that the preview page loads, then checks the toast shown when opening it elsewhere.
 */
package im.yixin.b.qiye.clouddisk;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.clouddisk.activity.DirPickerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileBrowserActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamOfficeFileViewerActivity;
import im.yixin.qiye.R;

import static im.yixin.b.qiye.clouddisk.CloudDiskTest.entry;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.openDisk;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.serverFile;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.teamWithAlice;
import static im.yixin.b.qiye.clouddisk.CloudDiskTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A file of the disk is saved into a folder of the phone, and a text file opens in the office preview. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskDownloadTest {
    /**
     * The servers must be up before the app is created, because the app reads their loopback URLs
     * from the system properties that startServers sets.
     */
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Alice downloads a file from its row's menu into a folder she picks on her phone. */
    @Test
    public void fileIsDownloadedIntoAPickedFolder() throws Exception {
        // The wait below compares the file's size with this array's length, so a file that is
        // still half written is never read.
        final byte[] bytes = "budget: 42".getBytes("UTF-8");
        // The nanoTime suffix gives each run a new folder, and mkdirs returns true only if it
        // created the folder, so a file left by an earlier run can't satisfy the wait.
        File folder = new File(Environment.getExternalStorageDirectory(), "0saved" + System.nanoTime());
        assertTrue(folder.mkdirs());
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        serverFile(team.getId(), "minutes.dat", bytes);
        TeamFileBrowserActivity browser = openDisk(main, team);
        CloudDiskTest.rowMenu(browser, "minutes.dat", R.id.menu_download);
        // Peek before next(), since next() takes the started intent off the queue and returnResult
        // needs this same intent to reach the browser's request.
        Intent pick = Shadows.shadowOf(browser).peekNextStartedActivity();
        Activity picker = AppRun.next(browser);
        assertEquals(DirPickerActivity.class, picker.getClass());

        ListView dirs = (ListView) picker.findViewById(android.R.id.list);
        View dir = waitForRow(picker, dirs, folder.getName());
        dirs.performItemClick(dir, dirs.getPositionForView(dir), 0);
        picker.findViewById(R.id.download).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished screen's result back on its own, so the browser
        // only learns the chosen folder here.
        AppRun.returnResult(browser, pick, picker);

        final File saved = new File(folder, "minutes.dat");
        // The download finishes off the main thread, so poll, idling the main looper each time,
        // for up to 10 s.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.isFile() && saved.length() == bytes.length;
            }
        }, 10000);
        assertEquals("budget: 42", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    /**
     * A text file opens in the office preview, which loads the file from the storage for this
     * user; opening it in another app before it is downloaded is refused with a hint.
     */
    @Test
    public void textFileOpensInTheOfficePreview() throws Exception {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        Team team = teamWithAlice();
        serverFile(team.getId(), "plan.txt", "plan".getBytes("UTF-8"));
        TeamFileBrowserActivity browser = openDisk(main, team);
        ListView list = (ListView) browser.findViewById(android.R.id.list);
        View row = waitForRow(browser, list, "plan.txt");
        CloudDiskTest.clickRow(list, row);
        final Activity viewer = AppRun.next(browser);
        assertEquals(TeamOfficeFileViewerActivity.class, viewer.getClass());

        final WebView page = (WebView) viewer.findViewById(R.id.preview_webview);
        // The preview sets its URL only after the file is ready, so wait until the WebView's
        // shadow records a load.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(page).getLastLoadedUrl() != null;
            }
        }, 10000);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        // The id comes from the server's entry. The trailing & in the check keeps a longer id from
        // matching, so fileId 7 doesn't pass for 71.
        long fileId = entry(team.getId(), "plan.txt").getLongValue("fileId");
        // a text file is read as it is, not converted
        assertTrue(url, url.contains("api/group/file?method=read&groupId=" + team.getId() + "&fileId=" + fileId + "&"));
        assertTrue(url, url.contains("&x_userId=10001&x_ticket="));

        // Nothing has been downloaded yet, so this tap should show the tip as a toast.
        viewer.findViewById(R.id.menu_open).performClick();
        assertNotNull(AppRun.withText(ShadowToast.getLatestToast().getView(),
                viewer.getString(R.string.menu_open_not_download_tip), true));
    }
}

/*
 * Robolectric test of the update check on the About screen. The stub server publishes version
 * 2.0.0 with a small package, and the test waits for the offer dialog with the matching title. It
 * accepts the offer and waits until the downloaded APK holds exactly the published bytes. Before
 * each test, the storage root held by the ExternalStorage singleton is pointed at this run's
 * external storage and its folders are created. Whatever happens, the server's version is set back
 * to 1.0.4 at the end.
 */
package im.yixin.b.qiye.me;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.util.storage.ExternalStorage;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.module.settings.activity.AboutActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /**
     * The app keeps its storage root in a static set on the process's first start; each test here
     * has its own external storage, so the root is pointed at this test's as a fresh start would.
     */
    @Before
    public void storageOfThisRun() {
        ExternalStorage storage = ExternalStorage.getInstance();
        // The root is built as the external storage path, a slash, the package name and a trailing
        // slash; createDirs must run after this assignment so the folders are made under the new
        // root.
        storage.rootPath = Environment.getExternalStorageDirectory().getPath() + "/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/";
        storage.createDirs();
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        final byte[] pack = "a new package".getBytes("UTF-8");
        // Version code 105 is above the 104 restored in finally, so the app sees a newer version;
        // its package bytes are what the download has to reproduce.
        AppServer.state().meCommands.publishVersion(105, "2.0.0", pack, false);
        // the user allows the app to install packages
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        try {
            Activity main = MeTab.open("alice@example.com", "alice12345");
            Activity settings = MeTab.tap(main, R.id.btn_goto_setting);
            Activity about = MeTab.tap(settings, R.id.item_setting_about);
            assertEquals(AboutActivity.class, about.getClass());

            about.findViewById(R.id.about_btn_check_version).performClick();
            // A one-element array lets the anonymous Callable hand back the dialog it found,
            // because captured locals must be final. The wait holds only once the latest dialog is
            // showing and its title text equals the expected string for 2.0.0.
            final Dialog[] offer = new Dialog[1];
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    offer[0] = ShadowDialog.getLatestDialog();
                    TextView title = offer[0] == null ? null
                            : (TextView) offer[0].findViewById(R.id.easy_dialog_title_text_view);
                    return title != null && offer[0].isShowing() && "发现新版本2.0.0".equals(title.getText().toString());
                }
            }, 10000);

            offer[0].findViewById(R.id.easy_dialog_positive_btn).performClick();
            // The APK is looked for in StoragePaths.getFileDir(). The wait ends only when the file
            // exists and its bytes equal the published package byte for byte, so a partly written
            // file keeps it waiting for up to 10 s.
            final File apk = new File(StoragePaths.getFileDir(), "YixinWork.apk");
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return apk.exists() && Arrays.equals(pack, Files.readAllBytes(apk.toPath()));
                }
            }, 10000);
        } finally {
            // Puts back version 104 with an empty package, so tests run later find no newer
            // version on offer.
            AppServer.state().meCommands.publishVersion(104, "1.0.4", new byte[0], false);
        }
    }
}

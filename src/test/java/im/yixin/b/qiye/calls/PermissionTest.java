package im.yixin.b.qiye.calls;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.tel.TelMeetingTest;
import im.yixin.b.qiye.work.WorkTabTest;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.qiye.R;
import im.yixin.qiye.common.permision.PermisionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The phone contacts item of the contact selector (the phone meeting's member picker) goes
 * through PermisionActivity for the contacts permission.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Logs alice in, opens the phone meetings of the work tab and its member selector; taps phone contacts. */
    static PermisionActivity tapPhoneContacts(boolean contactsGranted) {
        TelMeetingTest.bindFloatService();
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        if (!contactsGranted) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        }
        Activity tel = WorkTabTest.openApp(WorkTabTest.showWorkTab(main), "conference");
        tel.findViewById(R.id.tel_create).performClick();
        final Activity selector = AppRun.next(tel);
        final ListView[] list = new ListView[1];
        final int[] at = new int[]{-1};
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = (ListView) selector.findViewById(R.id.contact_list_view);
                for (int i = 0; list[0] != null && i < list[0].getCount(); i++) {
                    if (list[0].getItemAtPosition(i) == FuncItem.FUNC_PHONE_CONTACT) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        }, 10000);
        list[0].performItemClick(null, at[0], at[0]);
        return (PermisionActivity) AppRun.next(selector);
    }

    /** With the contacts permission held, the permission screen closes at once with OK. */
    @Test
    public void grantedPermissionReturnsOk() {
        PermisionActivity screen = tapPhoneContacts(true);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }

    /**
     * Denied: the screen asks the system; when the user refuses (and the system won't ask again)
     * it explains why contacts can't be read, and closes without OK once that is acknowledged.
     */
    @Test
    public void deniedPermissionExplainsAndCancels() {
        PermisionActivity screen = tapPhoneContacts(false);
        assertFalse(screen.isFinishing());
        assertEquals(Manifest.permission.READ_CONTACTS,
                Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(CallsTest.withText(dialog.getWindow().getDecorView(), screen.getString(R.string.contact_tip)));
        CallsTest.withText(dialog.getWindow().getDecorView(), "知道了").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
    }

    /** An interrupted request (the system hands back empty results) closes the screen without OK. */
    @Test
    public void interruptedRequestCancels() {
        PermisionActivity screen = tapPhoneContacts(false);
        screen.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
    }
}

/*
 * Robolectric tests send a file from a one-to-one chat with BOB. They write files to external
 * storage, open the more-panel's file action and run the real file picker built from the chat's
 * intent. The picker's result goes back to the chat with AppRun.returnResult. The first test waits
 * for the file message to reach both the store and the chat list, then taps it and expects a
 * preview that shows the file name. The second test denies storage reading first, checks the
 * request, grants it through onRequestPermissionsResult, and checks that a second pick is refused
 * with the one-file hint.
 */
package im.yixin.b.qiye.media;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.session.actions.FileAction;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.b.qiye.module.session.input.grid.InputPanel;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sending a file from a one-to-one chat through the more-panel's file action and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** A file on the phone's storage, where the file picker starts. */
    static File phoneFile(String name, String text) throws IOException {
        // Files go at the external storage root, where the picker starts. Callers add
        // System.nanoTime to the names so files from earlier runs in the same storage do not
        // clash.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Opens the chat's more-panel and taps the file action in its grid. */
    static void tapFileAction(BaseMessageActivity chat) {
        InputPanel panel = chat.fragment.getMessageLayout();
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        // idleFor moves the main looper's clock 300 ms ahead, so delayed work posted by the
        // panel's opening within that span runs before the grid is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int index = -1;
        // The loop does not stop at the first match, so if several FileActions exist the last one
        // wins. That position is also used as the grid's child index, so the grid must show the
        // actions in list order.
        for (int i = 0; i < panel.actionItems.size(); i++) {
            if (panel.actionItems.get(i) instanceof FileAction) {
                index = i;
            }
        }
        GridView grid = AppRun.find(chat.findViewById(R.id.viewPager), GridView.class);
        // performItemClick passes the same index as the position and the id.
        grid.performItemClick(grid.getChildAt(index), index, index);
    }

    /** The picker's row that shows the file name. */
    static View row(ListView list, String name) {
        // Measuring and laying out at 480 x 800 makes the ListView create its child rows. A
        // ListView makes children only for rows that fit, so the file must be among the visible
        // entries.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row needs a file_name TextView. The match is on the exact shown name, and null
            // comes back when no visible row has it.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
            if (name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void picksAFileInTheChatSendsItAndOpensIt() throws IOException {
        File file = phoneFile("minutes-" + System.nanoTime() + ".txt", "meeting minutes");
        BaseMessageActivity chat = ChatMediaTest.openChatWithBob();
        int files = ChatMediaTest.count(MsgTypeEnum.file);
        tapFileAction(chat);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FilesPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        Activity picker = org.robolectric.Robolectric.buildActivity(FilesPickerActivity.class, pick.intent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        View row = row(list, file.getName());
        // The row is clicked at its adapter position to select the file, and btn_ok is then found
        // from the window's root view.
        list.performItemClick(row, list.getPositionForView(row), 0);
        picker.getWindow().getDecorView().getRootView().findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        // Once btn_ok has finished the picker, returnResult delivers its result to the chat for
        // the pick request.
        AppRun.returnResult(chat, pick.intent, picker);

        ChatMediaTest.idleUntilCount(MsgTypeEnum.file, files + 1);
        final IMMessage sent = ChatMediaTest.last();
        assertEquals(file.getName(), ((FileAttachment) sent.getAttachment()).getDisplayName());
        assertNotNull(((FileAttachment) sent.getAttachment()).getUrl());
        // the message shows as the chat's newest row; a tap opens its preview
        final ListView messages = (ListView) chat.findViewById(R.id.messageListView);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when the adapter's last item is the sent message, matched by UUID,
                // and the list has at least one child, so the tap below has a drawn row to hit.
                Object newest = messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
                return newest instanceof IMMessage && ((IMMessage) newest).getUuid().equals(sent.getUuid())
                        && messages.getChildCount() > 0;
            }
        }, 5000);
        ViewAndSearchMediaTest.tapNewestMessage(chat);
        // AppRun.next should give the activity the tap started, and it must be the file preview
        // showing the same name.
        Activity preview = AppRun.next(chat);
        assertEquals(FilePreviewActivity.class, preview.getClass());
        assertEquals(file.getName(), ((TextView) preview.findViewById(R.id.file_name)).getText().toString());
    }

    /** Without the storage permission the action asks for it (request 0); the grant opens the picker. */
    @Test
    public void asksForTheStoragePermissionFirstAndOnlyOneFileIsPicked() throws IOException {
        File first = phoneFile("a-" + System.nanoTime() + ".txt", "a");
        File second = phoneFile("b-" + System.nanoTime() + ".txt", "b");
        BaseMessageActivity chat = ChatMediaTest.openChatWithBob();
        // The denial is set only after the chat is open, so the file action, not the chat's
        // startup, runs into the missing permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapFileAction(chat);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(chat).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        // the system's permission screen opens, not the picker
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                Shadows.shadowOf(chat).getNextStartedActivityForResult().intent.getAction());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is set on the shadow before the callback, and the callback gets request code 0
        // with a granted result. The picker start read next must therefore come from this
        // callback.
        chat.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FilesPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the chat sends one file at a time: a second pick is refused with the limit's hint
        Activity picker = org.robolectric.Robolectric.buildActivity(FilesPickerActivity.class, pick.intent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        View row = row(list, first.getName());
        list.performItemClick(row, list.getPositionForView(row), 0);
        row = row(list, second.getName());
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The expected text is the prefix string, the number 1 turned into text, then the suffix
        // string; the toast after the second click must equal it exactly.
        String hint = picker.getString(R.string.num_files_can_select_hint_pre) + 1
                + picker.getString(R.string.num_files_can_select_hint_suffix);
        assertEquals(hint, MeTab.toastText());
    }
}

/*
 * Robolectric tests in which a peer's messages reach the logged-in user and are then viewed or
 * searched. Each test logs in, has fromBob deliver messages through NimServer, opens the chat with
 * SessionLauncher, follows the screens it opens with AppRun.next and polls views with
 * AppRun.idleUntil. The file and picture helpers write test files into the app's cache directory,
 * while tapNewestMessage and openAndWaitForItems are the shared steps for opening a message and a
 * search tab. Servers start once per class and are closed after each test.
 */
package im.yixin.b.qiye.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.activity.ExplorerIMImageActivity;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.b.qiye.module.session.activity.MessageInfoActivity;
import im.yixin.b.qiye.module.session.activity.SearchFileActivity;
import im.yixin.b.qiye.module.session.activity.SearchMessageActivity;
import im.yixin.b.qiye.module.session.activity.SearchPicActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Viewing pictures and files that Bob sent, and searching the chat's messages, pictures and files. */
@RunWith(RobolectricTestRunner.class)
public class ViewAndSearchMediaTest {
    /**
     * These are account ids: messages carry ALICE as their session id, and BOB is both the sender
     * and the chat that gets opened.
     */
    static final String ALICE = "10001";
    static final String BOB = "10002";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    static File file(String name, byte[] bytes) throws IOException {
        // Writes the bytes into the app's cache directory, replacing any earlier file of that
        // name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    static File picture(String name) throws IOException {
        // Draws a 160 by 90 solid green bitmap and stores it as JPEG at quality 90, so each
        // picture is a real, decodable image.
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Bob sends the message to Alice. */
    static IMMessage fromBob(IMMessage message) {
        // Delivers the message as sent by BOB; it was built with ALICE as its P2P session id. The
        // same object is returned so the test can read its uuid.
        NimServer.deliverMessage(BOB, message);
        return message;
    }

    static BaseMessageActivity openChatWithBob(Activity main) {
        SessionLauncher.start(main, BOB, false);
        return (BaseMessageActivity) AppRun.next(main);
    }

    /** Taps the newest message of the chat. */
    static void tapNewestMessage(BaseMessageActivity chat) {
        final ListView list = (ListView) chat.findViewById(R.id.messageListView);
        // Waits up to 5000 ms for at least one row, so that a last child exists.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }, 5000);
        // Clicks the content view of the last visible row, which is the newest message when the
        // list shows its end.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content).performClick();
    }

    @Test
    public void tapsBobsPictureAndViewsItLarge() throws IOException {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        IMMessage picture = fromBob(MessageBuilder.createImageMessage(ALICE, SessionTypeEnum.P2P,
                picture("view.jpg"), "view.jpg", null));
        BaseMessageActivity chat = openChatWithBob(main);
        tapNewestMessage(chat);
        Activity viewer = AppRun.next(chat);
        assertEquals(ExplorerIMImageActivity.class, viewer.getClass());
        final View loading = viewer.findViewById(R.id.loading_layout);
        // Waits up to 10000 ms for the viewer to hide its loading layout.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        }, 10000);
        // The viewer receives the message as a serializable extra, and matching uuids show that it
        // opened Bob's picture.
        IMMessage shown = (IMMessage) viewer.getIntent().getSerializableExtra("INTENT_EXTRA_IMAGE");
        assertEquals(picture.getUuid(), shown.getUuid());
        // the picture is on the device now
        assertTrue(new File(((FileAttachment) NimCore.store().message(picture.getUuid()).getAttachment()).getPath()).isFile());
    }

    @Test
    public void opensBobsFileDownloadsItAndPreviewsThePicture() throws IOException {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        // a picture sent as a file: the preview shows it once downloaded
        IMMessage plan = fromBob(MessageBuilder.createFileMessage(ALICE, SessionTypeEnum.P2P,
                picture("floor-plan.jpg"), "floor-plan.jpg", null));
        BaseMessageActivity chat = openChatWithBob(main);
        tapNewestMessage(chat);
        final Activity preview = AppRun.next(chat);
        assertEquals(FilePreviewActivity.class, preview.getClass());
        final View download = preview.findViewById(R.id.download_btn);
        assertEquals("floor-plan.jpg", ((android.widget.TextView) preview.findViewById(R.id.file_name)).getText().toString());
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // Waits up to 10000 ms for the image preview to become visible, after which the download
        // button must be gone.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.findViewById(R.id.image_preview).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        assertEquals(View.GONE, download.getVisibility());
        // Reads the message back from the local store; its attachment path must name an existing
        // file.
        String path = ((FileAttachment) NimCore.store().message(plan.getUuid()).getAttachment()).getPath();
        assertTrue(new File(path).isFile());
    }

    @Test
    public void searchesTheChatsMessagesPicturesAndFiles() throws IOException {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        // Two texts, one picture and one file give each search tab something to find, and only the
        // first text contains lunch.
        fromBob(MessageBuilder.createTextMessage(ALICE, SessionTypeEnum.P2P, "Lunch at noon?"));
        fromBob(MessageBuilder.createTextMessage(ALICE, SessionTypeEnum.P2P, "See you"));
        fromBob(MessageBuilder.createImageMessage(ALICE, SessionTypeEnum.P2P, picture("menu.jpg"), "menu.jpg", null));
        fromBob(MessageBuilder.createFileMessage(ALICE, SessionTypeEnum.P2P,
                file("budget.txt", "1,2,3".getBytes()), "budget.txt", null));
        BaseMessageActivity chat = openChatWithBob(main);

        // the chat's settings button, then "search chat content"
        chat.onOptionsItemSelected(new RoboMenuItem(0));
        Activity info = AppRun.next(chat);
        assertEquals(MessageInfoActivity.class, info.getClass());
        info.findViewById(R.id.search_message_content).performClick();
        final SearchMessageActivity search = (SearchMessageActivity) AppRun.next(info);

        SearchView searchView = AppRun.find(search.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query at once rather than only filling the field.
        searchView.setQuery("lunch", true);
        final ListView results = (ListView) search.findViewById(R.id.searchResultList);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getVisibility() == View.VISIBLE;
            }
        }, 5000);
        // Counts result rows by removing header and footer views: with one of each and one match,
        // the adapter has 3 rows, and 3 - 1 - 1 = 1. The match ignores case, since lunch finds
        // Lunch.
        assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());
        // The first row after the headers holds the matching message itself.
        assertEquals("Lunch at noon?", ((IMMessage) results.getAdapter().getItem(results.getHeaderViewsCount())).getContent());

        // Each kind of content opens its own screen from the search screen, with pictures in a
        // grid and files in a list.
        openAndWaitForItems(search, R.id.btn_search_img, SearchPicActivity.class, R.id.my_gridview);
        openAndWaitForItems(search, R.id.btn_search_file, SearchFileActivity.class, R.id.listview);
    }

    /** Taps the search screen's button for a kind of content; waits until the screen it opens lists some. */
    static void openAndWaitForItems(Activity search, int buttonId, Class<?> type, int listId) {
        // The search screen stays open, so each call starts its screen from it, and AppRun.next
        // reads that screen.
        search.findViewById(buttonId).performClick();
        Activity screen = AppRun.next(search);
        assertEquals(type, screen.getClass());
        // Typed as AdapterView so that the same wait serves both a GridView and a ListView.
        final AdapterView<?> items = (AdapterView<?>) screen.findViewById(listId);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes as soon as any item is listed; the items themselves are not checked.
                return items.getAdapter().getCount() > 0;
            }
        }, 5000);
    }
}

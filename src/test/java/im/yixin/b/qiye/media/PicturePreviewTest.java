/*
 * Robolectric tests of the picture preview screens: the album picker's preview before sending, and
 * the large viewers for a picture kept in favorites. Gallery is registered under the media store's
 * authority and answers the album's queries from its static PICTURES list. For favorites,
 * hostPicture puts bytes on a loopback HttpServer and returns their address, favoritePicture hands
 * a favor built on that address to the stub app server, and openNewestFavor logs in and opens the
 * favor's detail. Screens started for a result are built from their recorded intents, and results
 * are passed back by hand with AppRun.returnResult.
 */
package im.yixin.b.qiye.media;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.b.qiye.common.media.picker.activity.PickerAlbumPreviewActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewGifActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.module.favor.activity.FavorDetailActivity;
import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.qiye.R;
import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The picture previews: the album picker's preview before sending, and a favorite picture viewed
 * large (its pictures come from a web host: {@link #host}).
 */
@RunWith(RobolectricTestRunner.class)
public class PicturePreviewTest {

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
        // Cleared after every test because the list is static and would otherwise carry one test's
        // pictures into the next album.
        Gallery.PICTURES.clear();
    }

    /** The phone's gallery (the media store's pictures) that the album lists. */
    public static class Gallery extends ContentProvider {
        /**
         * Read when each query runs, so pictures added before the album queries are listed, and a
         * picture's place in the list gives its id.
         */
        static final List<File> PICTURES = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PICTURES.size(); i++) {
                File file = PICTURES.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Fills each column by name: _ID gets the 1-based index, DATA the file path,
                    // MIME_TYPE always image/jpeg, SIZE the file length and WIDTH 120, and any
                    // other column, height included, gets 80. For projection [_id, _data, width,
                    // height], the second picture's row is [2, its path, 120, 80].
                    row[c] = MediaStore.Images.Media._ID.equals(column) ? (Object) (i + 1)
                            : MediaStore.Images.Media.DATA.equals(column) ? file.getPath()
                            : MediaStore.Images.Media.MIME_TYPE.equals(column) ? "image/jpeg"
                            : MediaStore.Images.Media.SIZE.equals(column) ? (Object) file.length()
                            : MediaStore.Images.Media.WIDTH.equals(column) ? (Object) 120 : (Object) 80;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No type is reported, and the write methods below change nothing and return null or
            // 0; only query yields data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The title the screen shows in its tool bar. */
    static String title(Activity screen) {
        // Throws if the screen is not an AppCompatActivity, has no support action bar or has no
        // title set.
        return ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    static List<View> buttons(Activity activity) {
        List<View> buttons = new ArrayList<View>();
        // Collects from the whole decor view; the list's order is whatever
        // ChatMediaTest.collectButtons produces, and the album test takes its first entry as the
        // preview button.
        ChatMediaTest.collectButtons(activity.getWindow().getDecorView(), buttons);
        return buttons;
    }

    /**
     * In the album Alice picks two pictures and opens the preview; there she leaves the second
     * out, asks for the original and sends: the one picture goes as the original.
     */
    @Test
    public void previewsTwoPickedPicturesAndSendsOneAsTheOriginal() throws IOException {
        File first = ChatMediaTest.picture("album-1.jpg");
        Gallery.PICTURES.add(first);
        Gallery.PICTURES.add(ChatMediaTest.picture("album-2.jpg"));
        // Must run before the picker is built, so that the album's media store queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        BaseMessageActivity chat = ChatMediaTest.openChatWithBob();
        int images = ChatMediaTest.count(MsgTypeEnum.image);
        // Fires the chat's first action item, which starts the album for a result; Robolectric
        // only records that start.
        chat.fragment.getMessageLayout().actionItems.get(0).onClick();
        ShadowActivity.IntentForResult album = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        // Builds the picker from the recorded intent, since a screen started for a result is not
        // created on its own here; the preview is built the same way.
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, album.intent).setup().get();
        GridView grid = AppRun.find(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        buttons(picker).get(0).performClick(); // preview

        ShadowActivity.IntentForResult previewStart = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PickerAlbumPreviewActivity.class.getName(), previewStart.intent.getComponent().getClassName());
        final Activity preview = Robolectric.buildActivity(PickerAlbumPreviewActivity.class, previewStart.intent).setup().get();
        // The title reads index/total, counting from one: page 0 of two pictures shows 1/2, and
        // after moving to page 1 it shows 2/2.
        assertEquals("1/2", title(preview));
        final ViewPager pager = (ViewPager) preview.findViewById(R.id.picker_image_preview_viewpager);
        pager.setCurrentItem(1);
        // Waits up to 5000 ms until the page tagged 1 holds a BitmapDrawable.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = pager.findViewWithTag(1);
                ImageView image = page == null ? null : (ImageView) page.findViewById(R.id.imageView);
                return image != null && image.getDrawable() instanceof BitmapDrawable;
            }
        }, 5000);
        assertEquals("2/2", title(preview));
        TextView send = (TextView) preview.findViewById(R.id.picker_image_preview_send);
        // The send label ends with the selected count: two at first, and one after the current
        // picture is deselected.
        assertTrue(send.getText().toString().endsWith("(2)"));
        preview.findViewById(R.id.picker_image_preview_photos_select).performClick(); // leave the second out
        assertTrue(send.getText().toString().endsWith("(1)"));
        pager.setCurrentItem(0);
        // Drains the main looper so the switch back to page 0 is handled before the original
        // option and send are tapped.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        preview.findViewById(R.id.picker_image_preview_orignal_image).performClick();
        send.performClick();
        assertTrue(preview.isFinishing());

        // Hands the preview's result to the picker as the answer to previewStart, which makes the
        // picker finish; the picker's own result then goes back to the chat the same way.
        AppRun.returnResult(picker, previewStart.intent, preview);
        assertTrue(picker.isFinishing());
        AppRun.returnResult(chat, album.intent, picker);
        // Waits until the store holds one more image message than before the album opened.
        ChatMediaTest.idleUntilCount(MsgTypeEnum.image, images + 1);
        // The orImageSize extension equals the first file's length, so the one message went out as
        // that picture's original.
        assertEquals(first.length(),
                ((Number) ChatMediaTest.last().getRemoteExtension().get("orImageSize")).longValue());
    }

    /**
     * Created lazily by hostPicture and never stopped here, so one server serves every test in the
     * run.
     */
    private static HttpServer host;
    /**
     * Maps request paths to bodies. Keys carry a leading slash to match request paths, and a
     * second put of the same name replaces the body.
     */
    private static final Map<String, byte[]> HOSTED = new HashMap<String, byte[]>();

    /** A web host on loopback serving the pictures the test puts up; returns the picture's address. */
    static synchronized String hostPicture(String name, byte[] bytes) throws IOException {
        // Synchronized so the lazy start happens once; port 0 lets the system pick a free port,
        // which is read back for the returned address.
        if (host == null) {
            host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            host.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body = HOSTED.get(exchange.getRequestURI().getPath());
                    // A path that was never hosted gets 404 with length -1, meaning no body; a
                    // hosted one gets 200 with its exact length. An empty array gives length 0,
                    // which this server API treats as a body of unknown length that is then closed
                    // with nothing written.
                    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                    if (body != null) {
                        OutputStream out = exchange.getResponseBody();
                        out.write(body);
                        out.close();
                    }
                    exchange.close();
                }
            });
            host.start();
        }
        HOSTED.put("/" + name, bytes);
        return "http://127.0.0.1:" + host.getAddress().getPort() + "/" + name;
    }

    /** Alice kept the picture (an image message) in her favorites on another device. */
    static void favoritePicture(String url, String extension) {
        // Builds the attachment the favor carries: the given URL and extension, a 120 by 80 size
        // and, as display name, the URL's text after the last slash.
        ImageAttachment picture = new ImageAttachment();
        picture.setUrl(url);
        picture.setExtension(extension);
        picture.setDisplayName(url.substring(url.lastIndexOf('/') + 1));
        picture.setWidth(120);
        picture.setHeight(80);
        JSONObject favor = new JSONObject();
        favor.put("type", 3);
        favor.put("source", 1);
        favor.put("fromUid", "10002");
        favor.put("msgUUID", "uuid-" + System.nanoTime());
        favor.put("msgTime", System.currentTimeMillis());
        favor.put("createTime", System.currentTimeMillis());
        favor.put("content", picture.toJson(false));
        JSONArray list = new JSONArray();
        list.add(favor);
        JSONObject req = new JSONObject();
        req.put("list", list);
        // Feeds the request straight to the stub server's favor command handler with command 438
        // and account 10001, so the favor exists before the app asks for the list.
        AppServer.state().favorCommands.handle(438, "10001", req);
    }

    /** Logs Alice in, opens her favorites from the "me" tab and the newest favor's detail. */
    static Activity openNewestFavor() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        main.findViewById(R.id.main_tab_me_root).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_goto_collect).performClick();
        Activity favorites = AppRun.next(main);
        assertEquals(FavorListActivity.class, favorites.getClass());
        final android.widget.ListView list = (android.widget.ListView) favorites.findViewById(R.id.list_favor);
        // Waits up to 10000 ms for a row beyond the list's header views.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        }, 10000);
        // Taps the first row after the header views; with one header, that is position 1.
        int position = list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        Activity detail = AppRun.next(favorites);
        assertEquals(FavorDetailActivity.class, detail.getClass());
        // the picture is shown a moment after the detail opens
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return detail;
    }

    /** Alice opens a favorite picture, views it large and saves it to the phone's pictures. */
    @Test
    public void viewsAFavoritePictureLargeAndSavesItToThePhone() throws IOException {
        final byte[] jpeg = Files.readAllBytes(ChatMediaTest.picture("kept.jpg").toPath());
        // The nanoTime in the name gives each run of this test its own path, so a body hosted
        // earlier cannot be served instead.
        favoritePicture(hostPicture("kept-" + System.nanoTime() + ".jpg", jpeg), "jpg");
        Activity detail = openNewestFavor();
        detail.findViewById(R.id.image).performClick();
        final Activity viewer = AppRun.next(detail);
        assertEquals(PreviewUrlOrFileActivity.class, viewer.getClass());
        assertEquals("1/1", title(viewer));
        // Waits until page 0's progress view is gone and its image holds a BitmapDrawable, meaning
        // the picture was fetched and decoded.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = viewer.findViewById(R.id.picker_image_preview_viewpager).findViewWithTag(0);
                return page != null && page.findViewById(R.id.progress).getVisibility() == View.GONE
                        && ((ImageView) page.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable;
            }
        }, 10000);

        viewer.findViewById(R.id.more_action_menu).performClick();
        ListDialog menu = (ListDialog) ShadowDialog.getLatestDialog();
        int save = -1;
        // Finds the menu entry labelled with the save string; if several match, the last one wins,
        // and if none does, save stays -1.
        for (int i = 0; i < menu.items.size(); i++) {
            if (viewer.getString(R.string.save_to_device).equals(menu.items.get(i).first)) {
                save = i;
            }
        }
        android.widget.ListView items = (android.widget.ListView) menu.findViewById(R.id.easy_dialog_list_view);
        items.performItemClick(null, save, save);
        // The toast is checked against a fixed literal, not a string resource.
        assertEquals("已保存到手机相册", MeTab.toastText());
        boolean saved = false;
        File[] pictures = new File(StorageUtils.getPicturesPath(false)).listFiles();
        // A missing pictures folder lists as null and is read as empty, which fails the check; a
        // file counts as saved when its length equals the hosted JPEG's.
        for (File f : pictures == null ? new File[0] : pictures) {
            saved |= f.length() == jpeg.length;
        }
        assertTrue(saved);
    }

    /**
     * A GIF favorite whose file is gone from the web host: the GIF viewer opens with the
     * placeholder; forwarding asks to wait for the picture, saving fails.
     */
    @Test
    public void aGifFavoriteWhoseFileIsGoneOpensTheGifViewerWithoutForwardOrSave() throws IOException {
        // Hosts an empty placeholder only to get the server running and learn its base address,
        // then points at a .gif path that was never hosted, so fetching it returns 404.
        String gone = hostPicture("placeholder.jpg", new byte[0]).replace("placeholder.jpg", "gone-" + System.nanoTime() + ".gif");
        favoritePicture(gone, "gif");
        Activity detail = openNewestFavor();
        detail.findViewById(R.id.image).performClick();
        Activity viewer = AppRun.next(detail);
        assertEquals(PreviewGifActivity.class, viewer.getClass());
        assertEquals("1/1", title(viewer));

        viewer.findViewById(R.id.btnMenu).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu_dialog_items_root);
        items.getChildAt(0).performClick(); // send to others
        assertEquals(viewer.getString(R.string.try_again_after_image_loaded), MeTab.toastText());
        // AppRun.next returning null is taken to mean that the forward tap started no screen.
        assertTrue(AppRun.next(viewer) == null); // no contact picker
        viewer.findViewById(R.id.btnMenu).performClick();
        items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu_dialog_items_root);
        items.getChildAt(1).performClick(); // save to the phone
        assertEquals(viewer.getString(R.string.picture_save_fail), MeTab.toastText());
    }

    /** A GIF favorite opens in the GIF viewer, which shows it and saves it to the phone's pictures. */
    @Test
    public void aGifFavoriteIsShownInTheGifViewerAndSavedToThePhone() throws IOException {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // Writes a blank 12 by 8 RGB image as GIF bytes with ImageIO, giving a real GIF for the
        // viewer to decode.
        ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "gif", gif);
        favoritePicture(hostPicture("kept-" + System.nanoTime() + ".gif", gif.toByteArray()), "gif");
        Activity detail = openNewestFavor();
        detail.findViewById(R.id.image).performClick();
        final Activity viewer = AppRun.next(detail);
        assertEquals(PreviewGifActivity.class, viewer.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) viewer.findViewById(R.id.gif)).getDrawable() instanceof GifDrawable;
            }
        }, 10000);

        viewer.findViewById(R.id.btnMenu).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu_dialog_items_root);
        items.getChildAt(1).performClick(); // save to the phone
        assertEquals(viewer.getString(R.string.picture_save_to), MeTab.toastText());
        boolean saved = false;
        File[] pictures = new File(StorageUtils.getPicturesPath(false)).listFiles();
        for (File f : pictures == null ? new File[0] : pictures) {
            // A saved file must both end in .gif and match the hosted byte count, so a file of
            // another kind with the same size does not count.
            saved |= f.getName().endsWith(".gif") && f.length() == gif.size();
        }
        assertTrue(saved);
    }
}

package im.yixin.b.qiye.favor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.sticker.activity.PreviewStickerActivity;
import im.yixin.b.qiye.module.sticker.activity.StickerCollectionEditActivity;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private static final String ALICE = "10001";
    private static final String BOB = "10002";
    private static final String CAROL = "10003";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Bob sends a sticker; Alice opens its preview from the chat and adds it to her collection. */
    @Test
    public void stickerFromAChatIsPreviewedAndCollected() throws Exception {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        SessionLauncher.start(main, BOB, false);
        final Activity chat = AppRun.next(main);
        final String url = stickerFile("bob-sticker");
        EmojiInfo emoji = new EmojiInfo();
        emoji.setName("bob-sticker");
        emoji.setUrl(url);
        emoji.setSuffix("png");
        emoji.setW(64);
        emoji.setH(64);
        IMMessage msg = MessageBuilder.createCustomMessage(ALICE, SessionTypeEnum.P2P, new EmojiMessage(emoji));
        NimServer.deliverMessage(BOB, msg);

        final ListView list = AppRun.find(chat.getWindow().getDecorView(), ListView.class);
        final StickerImageView[] shown = new StickerImageView[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppRun.rowWithText(list, "\u0000");
                shown[0] = AppRun.find(list, StickerImageView.class);
                return shown[0] != null && Boolean.TRUE.equals(shown[0].getTag());
            }
        }, 10000);
        View content = shown[0];
        while (content.getId() != R.id.message_item_content) {
            content = (View) content.getParent();
        }
        content.performClick();
        Activity preview = AppRun.next(chat);
        assertEquals(PreviewStickerActivity.class, preview.getClass());

        preview.findViewById(R.id.btn_action).performClick();
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                preview.getString(R.string.add_to_emoji));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stickerWith(url) != null;
            }
        }, 10000);
        assertEquals("png", stickerWith(url).getString("suffix"));
    }

    /**
     * Carol opens her collection from the chat's sticker picker, moves her older sticker to the
     * front, then deletes the other one.
     */
    @Test
    public void collectionIsReorderedAndDeletedInTheEditor() throws Exception {
        String first = stickerFile("one");
        String second = stickerFile("two");
        serverSticker(CAROL, first);
        serverSticker(CAROL, second);
        final Activity editor = openEditor("carol@example.com", "carol12345", 2);
        assertEquals(StickerCollectionEditActivity.class, editor.getClass());

        final GridView grid = (GridView) editor.findViewById(R.id.list_stickers);
        assertEquals(3, grid.getAdapter().getCount());
        ((android.widget.CompoundButton) editor.findViewById(R.id.btn_action)).setChecked(true);
        // the newest comes first: "two", then "one"
        clickGridItem(grid, 1);
        editor.findViewById(R.id.btn_move).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first(grid).contains("one");
            }
        }, 10000);

        ((android.widget.CompoundButton) editor.findViewById(R.id.btn_action)).setChecked(true);
        clickGridItem(grid, 1);
        editor.findViewById(R.id.btn_delete).performClick();
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.ok));
        final String gone = second;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stickerWith(CAROL, gone) == null && grid.getAdapter().getCount() == 2;
            }
        }, 10000);
        assertTrue(stickerWith(CAROL, first) != null);
    }

    /** In edit mode Frank taps his sticker and the add tile, then deletes: only the sticker goes. */
    @Test
    public void addTileIsNotSelectedInEditMode() throws Exception {
        final String mine = stickerFile("mine");
        serverSticker("10006", mine);
        final Activity editor = openEditor("frank@example.com", "frank12345", 1);
        final GridView grid = (GridView) editor.findViewById(R.id.list_stickers);
        ((android.widget.CompoundButton) editor.findViewById(R.id.btn_action)).setChecked(true);
        clickGridItem(grid, 0);
        clickGridItem(grid, 1);
        editor.findViewById(R.id.btn_delete).performClick();
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.ok));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stickerWith("10006", mine) == null && grid.getAdapter().getCount() == 1;
            }
        }, 10000);
    }

    /** With nothing collected the editor can't enter edit mode and points at adding. */
    @Test
    public void emptyCollectionOffersOnlyAdding() {
        Activity main = AppRun.login("dave@example.com", "dave12345");
        SessionLauncher.start(main, BOB, false);
        Activity chat = AppRun.next(main);
        chat.findViewById(R.id.emoji_button).performClick();
        AppRun.clickText(chat.findViewById(R.id.emoticon_picker_view), "\u2606");
        GridView picker = AppRun.find(chat.findViewById(R.id.emoticon_picker_view), GridView.class);
        assertEquals(1, picker.getAdapter().getCount());
        picker.performItemClick(null, 0, 0);
        Activity editor = AppRun.next(chat);
        assertEquals(StickerCollectionEditActivity.class, editor.getClass());
        assertTrue(!editor.findViewById(R.id.btn_action).isEnabled());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_add_hint).getVisibility());
    }

    /** The user opens the collection editor from a chat's sticker picker once the collected stickers are in. */
    private static Activity openEditor(String login, String password, final int collected) {
        Activity main = AppRun.login(login, password);
        SessionLauncher.start(main, BOB, false);
        Activity chat = AppRun.next(main);
        // the collection comes from the server after the login
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StickerManager.getInstance().getCollectionStickers().getStickers().size() == collected;
            }
        }, 10000);
        chat.findViewById(R.id.emoji_button).performClick();
        AppRun.clickText(chat.findViewById(R.id.emoticon_picker_view), "\u2606");
        final GridView picker = AppRun.find(chat.findViewById(R.id.emoticon_picker_view), GridView.class);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getAdapter().getCount() == collected + 1;
            }
        }, 10000);
        picker.performItemClick(null, picker.getAdapter().getCount() - 1, 0);
        return AppRun.next(chat);
    }

    private static String first(GridView grid) {
        return ((im.yixin.b.qiye.module.sticker.model.StickerCollectionItem) grid.getAdapter().getItem(0)).getUrl();
    }

    private static void clickGridItem(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(child, position, grid.getAdapter().getItemId(position));
    }

    /** A small picture on disk, as a file url. */
    static String stickerFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".png");
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + f.getAbsolutePath();
    }

    /** The account collected this sticker on another device. */
    static void serverSticker(String uid, String url) {
        JSONObject data = new JSONObject();
        data.put("name", url.substring(url.lastIndexOf('/') + 1));
        data.put("url", url);
        data.put("ext", "png");
        data.put("w", 64);
        data.put("h", 64);
        JSONObject info = new JSONObject();
        info.put("data", data);
        JSONObject req = new JSONObject();
        req.put("info", info.toJSONString());
        AppServer.state().stickerCommands.handle(421, uid, req);
    }

    static JSONObject stickerWith(String url) {
        return stickerWith(ALICE, url);
    }

    static JSONObject stickerWith(String uid, String url) {
        List<JSONObject> all = AppServer.state().stickerCommands.of(uid);
        for (JSONObject s : all) {
            if (url.equals(s.getString("url"))) {
                return s;
            }
        }
        return null;
    }
}

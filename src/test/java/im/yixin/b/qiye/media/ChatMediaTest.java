/*
 * Robolectric tests send pictures, a camera photo, voice messages and a collected sticker in a
 * one-to-one chat with account BOB. They also check the refusals for an oversized picture, an
 * empty camera result and a recording under a second. Picker and camera screens are not run; each
 * test reads the intent the chat started for a result and feeds a built answer back through the
 * shadow activity. Preview screens are built from that intent, and their result is handed back
 * with AppRun.returnResult. The message store outlives a test, so each test counts messages of a
 * type first and waits for that count to rise by the expected number.
 */
package im.yixin.b.qiye.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.session.P2PChatTest;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.audio.AudioPlayManager;
import im.yixin.b.qiye.module.session.activity.PreviewImageQuickSendActivity;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.qiye.R;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sending pictures and voice from a one-to-one chat, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    /**
     * Account id of the chat peer, used both to open the chat and as the session id in store
     * queries.
     */
    static final String BOB = "10002";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    static BaseMessageActivity openChatWithBob() {
        return P2PChatTest.openChat(BOB);
    }

    /** Taps the action of the input panel's plus menu; returns the screen it asked for. */
    static ShadowActivity.IntentForResult tapPanelAction(BaseMessageActivity chat, int index) {
        // The index is a position in the panel's action list; tests here use 0 for the album
        // picker and 1 for the camera. The returned pair holds the started intent, which
        // receiveResult later uses to match the answer to its request.
        chat.fragment.getMessageLayout().actionItems.get(index).onClick();
        return Shadows.shadowOf(chat).getNextStartedActivityForResult();
    }

    static IMMessage last() {
        // Returns the newest P2P message with BOB, of any type. Callers read it only after
        // idleUntilCount, when the expected message has been stored.
        return NimCore.store().lastMessage(BOB, SessionTypeEnum.P2P);
    }

    /** How many messages of the type the chat with Bob holds (the account's store outlives a test). */
    static int count(MsgTypeEnum type) {
        // Filters by session id and the type's numeric value, bound as text, and returns the size
        // of the whole list the query gives back.
        return NimCore.store().queryMessages("session_id = ? AND msg_type = ?",
                new String[]{BOB, String.valueOf(type.getValue())}, null, 0).size();
    }

    static void idleUntilCount(final MsgTypeEnum type, final int count) {
        // Polls count for up to 10 s and needs the exact number. A store that overshoots, for
        // example 3 images when 2 are expected, keeps the wait going until it times out.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(type) == count;
            }
        }, 10000);
    }

    /** A picture on the device, as the camera or the album would hold it. */
    public static File picture(String name) throws IOException {
        // Draws a solid blue 120 x 80 bitmap and writes it as a JPEG at quality 90 into the app's
        // external cache dir. mkdirs covers a cache dir that does not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void picksTwoPicturesFromTheAlbumAndSendsThem() throws IOException {
        BaseMessageActivity chat = openChatWithBob();
        int images = count(MsgTypeEnum.image);
        ShadowActivity.IntentForResult picker = tapPanelAction(chat, 0);
        assertEquals(PickImageActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The picker's answer: two pictures picked from the album.
        List<MediaItem> picked = new ArrayList<MediaItem>();
        // Each picture gets both path and name set to its full path, a JPEG mime type and its real
        // length. The same list is passed as both arguments of buildResult.
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            File file = picture(name);
            MediaItem item = new MediaItem();
            item.path = file.getPath();
            item.name = file.getPath();
            item.mimeType = "image/jpeg";
            item.size = file.length();
            picked.add(item);
        }
        Intent result = PickerContract.buildResult(picked, picked);
        result.putExtra("from_local", true);
        result.putExtra("is_original", false);
        // receiveResult matches this answer to the stored request by its intent, so the chat's
        // onActivityResult gets RESULT_OK with both items.
        Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, result);

        // Two images must arrive, counted from the number before the pick, and the last one must
        // carry a URL.
        idleUntilCount(MsgTypeEnum.image, images + 2);
        FileAttachment image = (FileAttachment) last().getAttachment();
        assertNotNull(image.getUrl());
    }

    @Test
    public void takesAPhotoPreviewsItAndSendsIt() throws IOException {
        BaseMessageActivity chat = openChatWithBob();
        int images = count(MsgTypeEnum.image);
        // Index 1 is the camera action, and it also starts PickImageActivity. Its answer is a
        // single file path with from_local false instead of a media list.
        ShadowActivity.IntentForResult camera = tapPanelAction(chat, 1);
        assertEquals(PickImageActivity.class.getName(), camera.intent.getComponent().getClassName());

        Intent photo = new Intent();
        photo.putExtra("file_path", picture("photo.jpg").getPath());
        photo.putExtra("from_local", false);
        Shadows.shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, photo);

        // The camera answer makes the chat start the camera preview next. The test builds that
        // activity from the same intent and runs it through setup.
        ShadowActivity.IntentForResult previewIntent = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PreviewImageFromCameraActivity.class.getName(), previewIntent.intent.getComponent().getClassName());
        Activity preview = org.robolectric.Robolectric.buildActivity(PreviewImageFromCameraActivity.class,
                previewIntent.intent).setup().get();
        // the preview's send button is its last button
        List<View> buttons = new ArrayList<View>();
        // collectButtons walks the views depth first in child order, so the last entry is the last
        // Button in layout order.
        collectButtons(preview.getWindow().getDecorView(), buttons);
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(preview.isFinishing());
        // Clicking send finishes the preview. returnResult then delivers its result to the chat
        // for the request that started it, and exactly one more image is expected.
        AppRun.returnResult(chat, previewIntent.intent, preview);

        idleUntilCount(MsgTypeEnum.image, images + 1);
    }

    static void collectButtons(View v, List<View> out) {
        // A Button is added before its children are visited, and any ViewGroup is searched further
        // even when it is also a Button.
        if (v instanceof android.widget.Button) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectButtons(g.getChildAt(i), out);
            }
        }
    }

    static void touch(View button, int action) {
        int[] at = new int[2];
        // The touch lands 5 px right of and 5 px below the view's top-left screen position, which
        // is inside any view larger than 5 x 5 px. The down and event times are both the current
        // uptime.
        button.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + 5, at[1] + 5, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void recordsAVoiceMessageAndPlaysItBack() throws InterruptedException {
        BaseMessageActivity chat = openChatWithBob();
        int voices = count(MsgTypeEnum.audio);
        chat.findViewById(R.id.buttonAudioMessage).performClick();
        View record = chat.findViewById(R.id.audio_button);
        touch(record, MotionEvent.ACTION_DOWN);
        // Holding for 1200 ms, more than one second, keeps the recording long enough to be sent.
        // The next test releases at once and expects a refusal.
        Thread.sleep(1200);
        touch(record, MotionEvent.ACTION_UP);
        idleUntilCount(MsgTypeEnum.audio, voices + 1);
        assertTrue(last().getAttachment() instanceof com.netease.nimlib.sdk.msg.attachment.AudioAttachment);

        // a tap on the voice message in the list plays it
        ViewAndSearchMediaTest.tapNewestMessage(chat);
        // Playback counts as started once the player reports active, within 5 s. The message it
        // plays must be the one just sent, matched by UUID.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AudioPlayManager.getInstance().isActive();
            }
        }, 5000);
        assertEquals(last().getUuid(), AudioPlayManager.getInstance().getCurrentMessage().getUuid());
    }

    @Test
    public void aVoiceMessageUnderASecondIsNotSent() {
        BaseMessageActivity chat = openChatWithBob();
        int voices = count(MsgTypeEnum.audio);
        chat.findViewById(R.id.buttonAudioMessage).performClick();
        View record = chat.findViewById(R.id.audio_button);
        touch(record, MotionEvent.ACTION_DOWN);
        // Down and up follow each other with no pause, giving a recording far under a second.
        touch(record, MotionEvent.ACTION_UP);
        // The wait is only for any toast to appear; its text is then checked, along with the fact
        // that no audio message was added.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        }, 3000);
        assertEquals(chat.getString(R.string.audio_time_too_short), MeTab.toastText());
        assertEquals(voices, count(MsgTypeEnum.audio));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void quickSendsTheNewestPhotoAsOriginal() throws IOException {
        // the phone's gallery holds a photo taken just now
        final File photo = picture("newest.jpg");
        // The id comes from the clock, so it changes between runs; the provider returns it as the
        // _ID of its only row.
        final long photoId = 1 + System.nanoTime() % 1000000;
        android.content.ContentProvider gallery = new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                                 String[] selectionArgs, String sortOrder) {
                // Every query gets one row built for whatever columns were asked for: the id, the
                // photo's path, the current time as the date taken, and the JPEG mime type for any
                // other column.
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = android.provider.MediaStore.Images.Media._ID.equals(column) ? String.valueOf(photoId)
                            : android.provider.MediaStore.Images.Media.DATA.equals(column) ? photo.getPath()
                            : android.provider.MediaStore.Images.Media.DATE_TAKEN.equals(column)
                            ? String.valueOf(System.currentTimeMillis()) : "image/jpeg";
                }
                cursor.addRow(row);
                return cursor;
            }

            @Override
            public String getType(android.net.Uri uri) {
                return "image/jpeg";
            }

            @Override
            public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode)
                    throws java.io.FileNotFoundException {
                // Opens the photo read-only for anyone reading a content URI of this provider.
                return android.os.ParcelFileDescriptor.open(photo, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                // Writes change nothing: insert returns null, and delete and update report 0 rows.
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
                              String[] selectionArgs) {
                return 0;
            }
        };
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        // The provider is registered under the MediaStore authority, so the app's media store
        // queries in this test reach it. attachInfo runs first to give it its context and
        // authority.
        info.authority = android.provider.MediaStore.AUTHORITY;
        gallery.attachInfo(RuntimeEnvironment.getApplication(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, gallery);
        final BaseMessageActivity chat = openChatWithBob();
        int images = count(MsgTypeEnum.image);
        // opening the panel's actions offers the newest photo in a popup; Alice taps it
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        // the panel shows its actions 200 ms after the tap
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The popup is read from the application shadow on each poll. It counts only when
                // it is showing and its content holds the thumbnail view.
                return popup != null && popup.isShowing()
                        && popup.getContentView().findViewById(R.id.qucikly_image_picker_thumbnail) != null;
            }
        }, 10000);
        // The click goes to the popup's whole content view; the chat must then start the
        // quick-send preview for a result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PreviewImageQuickSendActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(PreviewImageQuickSendActivity.class, started.intent).setup().get();
        // The original-image toggle is clicked before send, which is why the size check below
        // compares the extension with the photo's file length.
        preview.findViewById(R.id.picker_image_preview_orignal_image).performClick();
        preview.findViewById(R.id.buttonSend).performClick();
        AppRun.returnResult(chat, started.intent, preview);

        idleUntilCount(MsgTypeEnum.image, images + 1);
        // sent as the original: its size travels with the message
        assertEquals(photo.length(), ((Number) last().getRemoteExtension().get("orImageSize")).longValue());
    }

    @Test
    public void sendsACollectedSticker() {
        BaseMessageActivity chat = openChatWithBob();
        int custom = count(MsgTypeEnum.custom);
        // The sticker goes straight to the input panel's selection handler, with no sticker screen
        // involved. It must be sent as a custom message whose EmojiMessage keeps the same URL.
        StickerCollectionItem sticker = new StickerCollectionItem();
        sticker.setId("s1");
        sticker.setUrl("https://stickers.example.com/s1.gif");
        sticker.setSuffix("gif");
        sticker.setWidth(120);
        sticker.setHeight(120);
        chat.fragment.getMessageLayout().onCustomStickerSelected(sticker);

        idleUntilCount(MsgTypeEnum.custom, custom + 1);
        EmojiMessage sent = (EmojiMessage) last().getAttachment();
        assertEquals("https://stickers.example.com/s1.gif", sent.emoji.getUrl());
    }

    @Test
    public void refusesAPictureOver100MbAndAnEmptyCameraResult() throws IOException {
        final BaseMessageActivity chat = openChatWithBob();
        int images = count(MsgTypeEnum.image);

        ShadowActivity.IntentForResult picker = tapPanelAction(chat, 0);
        // 101 MiB is 105,906,176 bytes, above 100 MiB at 104,857,600. Only the size field is
        // large; the file itself is the small test picture.
        MediaItem huge = new MediaItem();
        huge.path = picture("huge.jpg").getPath();
        huge.name = huge.path;
        huge.size = 101L * 1024 * 1024; // the picker's byte size of the picture
        List<MediaItem> picked = new ArrayList<MediaItem>();
        picked.add(huge);
        Intent result = PickerContract.buildResult(picked, picked);
        result.putExtra("from_local", true);
        // The chat must reject this item by its size alone and show the too-large toast.
        Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, result);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        }, 3000);
        assertEquals(chat.getString(R.string.picker_image_too_large_error), MeTab.toastText());

        // the camera came back without a photo
        ShadowActivity.IntentForResult camera = tapPanelAction(chat, 1);
        // The answer is RESULT_OK but carries no file_path extra.
        Shadows.shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // This wait checks for the exact error text because the too-large toast from the first
        // half stays the latest toast until a new one is shown.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getString(R.string.picker_image_error).equals(MeTab.toastText());
            }
        }, 3000);
        // Neither refusal sent an image, so the count still equals the one taken at the start.
        assertEquals(images, count(MsgTypeEnum.image));
    }
}

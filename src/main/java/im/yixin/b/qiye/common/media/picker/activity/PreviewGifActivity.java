/*
 * Shows one GIF MediaItem, passed as the serializable "PHOTO" extra, sized to its stored
 * dimensions, with a menu to forward it or save it to the device. Forwarding opens the contact
 * picker with request 100. onActivityResult then builds a GIF file message from the disk-cached
 * copy and forwards it. Saving copies the cached file into the pictures directory, under the MD5
 * of its cached path. If storage permission is missing, it asks with request code 2 first and then
 * registers the copy with MediaStore.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PreviewGifActivity extends TActionBarActivity {
    /**
     * Package-private so the anonymous listeners and later callbacks can read it; set once in
     * onCreate.
     */
    MediaItem photo;
    private GifImageView gifView;
    private ImageView menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_gif);
        this.gifView = (GifImageView) findViewById(R.id.gif);
        this.menuButton = (ImageView) findViewById(R.id.btnMenu);
        // Only a single image is shown, so the counter is fixed.
        setTitle("1/1");
        this.photo = (MediaItem) getIntent().getSerializableExtra("PHOTO");
        int w = this.photo.width;
        int h = this.photo.height;
        // A zero dimension means the size is unknown, so the layout keeps its own size. A 320x240
        // item sets the view to 320 by 240 pixels.
        if (!(w == 0 || h == 0)) {
            ViewGroup.LayoutParams params = this.gifView.getLayoutParams();
            params.width = w;
            params.height = h;
            this.gifView.setLayoutParams(params);
        }
        // Later actions need the cached file from this load. Until it exists, forwarding shows a
        // toast asking to retry.
        ImageHelper.displayWithPlaceholder(this.photo.uri, this.gifView);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ArrayList<String> list = new ArrayList<>(2);
                list.add(getString(R.string.send_to_others));
                list.add(getString(R.string.save_to_device));
                new MenuDialog(PreviewGifActivity.this, list, new MenuDialog.MenuItemClickListener() {
                    @Override
                    public final void onButtonClick(int index, String description) {
                        // Entries are matched by their label text, not by index, so the two
                        // branches do not depend on list order.
                        if (TextUtils.equals(description, getString(R.string.send_to_others))) {
                            File file = ImageHelper.getCachedFile(photo.uri);
                            if (file != null) {
                                // The picker's answer arrives in onActivityResult under request
                                // code 100.
                                ContactSelectActivity.start(PreviewGifActivity.this, SelectorConfigs.forwardConfig(""), 100);
                            } else {
                                ToastUtil.showToast(PreviewGifActivity.this, R.string.try_again_after_image_loaded);
                            }
                        } else if (TextUtils.equals(description, getString(R.string.save_to_device))) {
                            // Request code 2 is matched in onRequestPermissionsResult, which resumes
                            // the save once permission is granted.
                            if (ActivityCompat.checkSelfPermission(PreviewGifActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                ActivityCompat.requestPermissions(PreviewGifActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return;
                            }
                            saveToDevice();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * The name comes from the MD5 of the cached file's path, so the same cached file always maps
     * to the same destination. A second save only shows the saved toast without copying. A copy
     * counts as done when copyFile returns more than 0. A failed MediaStore insert is ignored,
     * because the success toast has already been shown. With no cached file, the fail toast is
     * shown.
     */
    final void saveToDevice() {
        File imageFile = ImageHelper.getCachedFile(this.photo.uri);
        if (imageFile != null) {
            String destPath = StorageUtils.getPicturesPath(true) + Md5Utils.md5(imageFile.getAbsolutePath()) + ".gif";
            File destFile = new File(destPath);
            if (destFile.exists()) {
                ToastUtil.showToast(this, R.string.picture_save_to);
                return;
            } else if (FileCopier.copyFile(imageFile.getAbsolutePath(), destPath) > 0) {
                ToastUtil.showToast(this, R.string.picture_save_to);
                try {
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                    values.put(MediaStore.Images.Media.DATA, destPath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    return;
                } catch (Exception e) {
                    return;
                }
            } else {
                ToastUtil.showToast(this, R.string.picture_save_fail);
                return;
            }
        }
        ToastUtil.showToast(this, R.string.picture_save_fail);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty result, as from a cancelled request, is treated as denied.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog is shown from string resources and its listener is null, so closing
                // it does nothing else.
                MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
            } else {
                saveToDevice();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        File file;
        // 100 is the contact picker request. The file is looked up in the disk cache again,
        // because it may have been evicted since the menu was used.
        if (requestCode == 100 && resultCode == RESULT_OK && (file = ImageLoader.getInstance().getDiskCache().get(this.photo.uri)) != null && file.exists()) {
            // The cached file is wrapped in a message and its attachment extension is set to gif.
            // It is then forwarded to the contacts chosen in the picker result.
            IMMessage msg = MessageSender.createImageOrFileMessage(null, null, file, file.getName(), true);
            ((FileAttachment) msg.getAttachment()).setExtension("gif");
            MessageForwardHelper.forwardMessages(this, data, msg, new TransferProxy());
        }
    }

    /**
     * The "PHOTO" key must match the one onCreate reads.
     */
    public static void start(Context context, MediaItem photo) {
        Intent intent = new Intent(context, PreviewGifActivity.class);
        intent.putExtra("PHOTO", photo);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

/*
 * Shows a user's avatar at full size and lets the viewer save it to the gallery; when the avatar
 * is the user's own, it can also be replaced by a cropped photo from the camera or album. onCreate
 * reads the URL and flag from the intent, loads the image and builds two ListDialog menus. Each
 * menu action checks a runtime permission on Android M and later and either runs at once or
 * requests it with code 1, 2 or 3, which onRequestPermissionsResult maps back to the same action.
 * A picked image comes back through onActivityResult with a file path and is uploaded to NOS
 * behind a progress dialog; a remote with action 2011 closes that dialog, reports any failure and
 * finishes the screen.
 */
package im.yixin.b.qiye.module.me.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.nos.NosService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.EqualsWHImageView;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.me.IconUploadCallback;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 头像大图预览
 */
public class ShowHeadImageActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Square image view whose pixels captureView copies when saving.
     */
    private EqualsWHImageView headImage;
    /**
     * Hidden for other users' avatars, so only the owner can open photoMenu.
     */
    private View replaceButton;
    private String imageUrl;
    private boolean isMyself; // 是否是自己
    /**
     * Assigned in onCreate after the long-click listener is registered; the listener only reads it
     * when clicked, by which time it is set.
     */
    ListDialog saveMenu;
    /**
     * Offers camera or album as the source of a new avatar.
     */
    private ListDialog photoMenu;

    public static void start(Context context, String imageUrl, boolean isMyself) {
        Intent intent = new Intent(context, ShowHeadImageActivity.class);
        intent.putExtra("EXTRA_URL", imageUrl);
        intent.putExtra("EXTRA_IS_MYSELF", isMyself);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_head);
        // A missing URL yields null, which the display options below show as the default head
        // drawable.
        imageUrl = getIntent().getStringExtra("EXTRA_URL");
        isMyself = getIntent().getBooleanExtra("EXTRA_IS_MYSELF", false);

        headImage = (EqualsWHImageView) findViewById(R.id.image);
        replaceButton = findViewById(R.id.btn_replace);
        // The click listener is still attached below, but a GONE view cannot be tapped.
        if (!isMyself) {
            replaceButton.setVisibility(View.GONE);
        }
        replaceButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        findViewById(R.id.content_view).setOnClickListener(this);

        headImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                saveMenu.show();
                return true;
            }
        });
        // The same default head image covers loading, failure and an empty URI; RGB_565 uses 2
        // bytes per pixel instead of 4, at the cost of alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_card_head)
                .showImageOnFail(R.drawable.default_card_head)
                .showImageForEmptyUri(R.drawable.default_card_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageHelper.display(imageUrl, headImage, options);

        saveMenu = new ListDialog(this);
        saveMenu.addItem("保存到手机", new ListDialog.ItemClickCallback() {

            @Override
            public void onClick() {
                // Code 1 here matches case 1 in onRequestPermissionsResult, which calls saveImage
                // once access is granted.
                if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) &&
                        ContextCompat.checkSelfPermission(ShowHeadImageActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShowHeadImageActivity.this,
                            new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            1);
                } else {
                    // Compressing and writing the PNG happens off the UI thread on this path;
                    // after a permission grant, saveImage is called directly from the callback
                    // instead.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            saveImage();
                        }
                    }).start();
                }
            }
        });

        // The cancel entry does nothing beyond closing the menu.
        saveMenu.addItem("取消", new ListDialog.ItemClickCallback() {

            @Override
            public void onClick() {

            }
        });

        photoMenu = new ListDialog(this);
        photoMenu.addItem("拍照", new ListDialog.ItemClickCallback() {

            @Override
            public void onClick() {
                // Code 2 leads back to pickPhoto(false) after a camera grant.
                if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) &&
                        ContextCompat.checkSelfPermission(ShowHeadImageActivity.this, android.Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShowHeadImageActivity.this,
                            new String[] { android.Manifest.permission.CAMERA },
                            2
                    );
                } else {
                    pickPhoto(false);
                }
            }
        });
        photoMenu.addItem("从相册选择", new ListDialog.ItemClickCallback() {

            @Override
            public void onClick() {
                // Album access also needs storage permission; code 3 leads back to
                // pickPhoto(true).
                if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) &&
                        ContextCompat.checkSelfPermission(ShowHeadImageActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShowHeadImageActivity.this,
                            new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            3);
                } else {
                    pickPhoto(true);
                }
            }
        });
    }

    /**
     * Both sources use request code 1, which onActivityResult expects when it reads the resulting
     * file path.
     */
    private void pickPhoto(boolean openAlbum) {
        ImagePicker.ImagePickerOptions options = new ImagePicker.ImagePickerOptions();
        // 设置需要裁剪图片
        options.crop = true;
        // 设置裁剪界面标题
        options.titleResId = R.string.set_head_image;
        // 设置是否可选择多张图片
        options.multiSelect = false;
        // Crops to a fixed 750 by 750 square, matching the square head view.
        options.cropWidth = 750;
        options.cropHeight = 750;
        if (openAlbum) {
            ImagePicker.pickFromAlbum(this, 1, options);
        } else {
            ImagePicker.takePhoto(this, 1, options);
        }
    }

    /**
     * Writes the currently displayed avatar, not the file at imageUrl, so a placeholder shown
     * after a load failure is what gets saved.
     */
    final void saveImage() {
        // An empty result means no usable pictures directory, so the method stops before creating
        // any file.
        String saveFilePath = StorageUtils.getPicturesPath(true);
        if (TextUtils.isEmpty(saveFilePath)) {
            ToastUtil.showToast(ShowHeadImageActivity.this, "保存失败");
            return;
        }
        // The random UUID gives each save a new name, so earlier saves are never overwritten; the
        // name is appended directly to the directory path with no separator added.
        File file = FileCopier.getFile(saveFilePath + UUID.randomUUID() + ".png");
        BufferedOutputStream bos = null;
        try {
            // The output file is opened before the capture, so a null bitmap still leaves the file
            // created; the stream is closed on that branch as well.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            Bitmap bitmap = captureView(headImage);
            if (bitmap != null) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
                ToastUtil.showToast(ShowHeadImageActivity.this, "√ 已保存到手机相册");
                // Asks the media scanner to index the new file so it shows up in the gallery.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } else {
                bos.flush();
                bos.close();
                ToastUtil.showToast(ShowHeadImageActivity.this, "保存失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, the stream may be null if opening the file failed; closing it is
            // best-effort and any close error is dropped.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
            ToastUtil.showToast(ShowHeadImageActivity.this, "保存失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers an empty result array
        boolean permissionGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Each request asks for a single permission, so grantResults[0] decides the outcome for
        // codes 1, 2 and 3 alike.
        switch (requestCode) {
            case 1:
                if (!permissionGranted) {
                    showPermissionDialog(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd),
                            getString(R.string.sd_tip));
                    return;
                }
                // Runs saveImage on the thread delivering this callback, unlike the menu path,
                // which starts a new thread.
                saveImage();
                break;
            case 2:
                if (!permissionGranted) {
                    showPermissionDialog(
                            Manifest.permission.CAMERA,
                            getString(R.string.can_not_use_camera),
                            getString(R.string.camera_tip));
                    return;
                }
                pickPhoto(false);
                break;
            case 3:
                if (!permissionGranted) {
                    showPermissionDialog(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd),
                            getString(R.string.sd_tip));
                    return;
                }
                pickPhoto(true);
                break;
            default:
                break;
        }
    }

    /**
     * The title and message come from string resources chosen per permission by the caller.
     */
    private void showPermissionDialog(String permission, String title, String message) {
        // Android returns false here once the user has chosen not to be asked again, so the
        // explanatory dialog appears only then; after a plain denial nothing is shown and the menu
        // can simply be tried again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            MessageDialogs.showMessageDialog(this,
                    title,
                    message,
                    "知道了", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    /**
     * 截取View
     *
     * @param view 需要截图的view
     * @return 截图，失败时为null
     */
    private static Bitmap captureView(View view) {
        // Any exception, including the one from a null drawing cache, turns into a null result,
        // which saveImage reports as a failed save.
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // The bitmap is created from the drawing cache while caching is still enabled; the
            // cache is switched off afterwards.
            return Bitmap.createBitmap(view.getDrawingCache());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, so the view never stays in drawing-cache mode.
            view.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultID, Intent data) {
        super.onActivityResult(requestCode, resultID, data);
        // Cancelled or failed picks are ignored, and no progress dialog is shown for them.
        if (resultID == RESULT_OK) {
            if (requestCode == 1) {
                // On a success result, this reads the "file_path" extra from the returned intent;
                // an empty path uploads nothing.
                String path = data.getStringExtra("file_path");
                if (!TextUtils.isEmpty(path)) {
                    File imageFile = new File(path);
                    //修改头像
                    ProgressDialogs.show(this, "正在上传头像", true);
                    // The progress dialog is shown first; it is dismissed only when the
                    // action-2011 remote arrives in onReceiveRemote.
                    uploadAvatar(imageFile);
                }
            }
        }
    }

    private void uploadAvatar(File imageFile) {
        // The upload is always declared as image/jpeg, whatever the picked file's format.
        // IconUploadCallback takes over from here.
        NIMClient.getService(NosService.class).upload(imageFile, "image/jpeg").setCallback(new IconUploadCallback(this));
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remotes with any other action are ignored.
        if (remote.action == 2011) { // 修改个人信息
            ProgressDialogs.dismiss();
            // The object is cast without a type check, so every 2011 remote must carry an
            // UpdateUserInfoTrans.
            UpdateUserInfoTrans trans = (UpdateUserInfoTrans) remote.getObject();
            if (!trans.isSuccess()) {
                // The hint is looked up from the transaction's action, code and message, falling
                // back to "修改失败".
                ToastUtil.showToast(this,
                        FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(),
                                trans.getResMsg(), "修改失败"));
            }
            // The screen closes whether the update succeeded or failed.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the image or on the surrounding content closes the preview, while the replace
        // button opens the source menu; long press on the image is handled separately and opens
        // the save menu.
        switch (v.getId()) {
            case R.id.btn_replace:
                photoMenu.show();
                break;
            case R.id.content_view:
            case R.id.image:
                finish();
                break;
            default:
                break;
        }
    }
}

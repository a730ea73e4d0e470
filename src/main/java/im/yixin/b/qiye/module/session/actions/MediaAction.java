/*
 * Shared base for the camera and album items. onClick builds the picker options, stores the
 * request code and options in the pending fields, and hands them to the subclass's openPicker.
 * Results come back through onActivityResult: code 4 is a picker result, code 6 a camera-preview
 * result. Album picks go straight to sending. A camera shot is compressed, may be saved with
 * FileUtil.saveImage, and is shown in a preview screen that can send it or ask for a retake. Each
 * image ends in sendFile, which builds a message and passes it to the input panel callback.
 */
package im.yixin.b.qiye.module.session.actions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.module.session.helper.ImageSendHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.qiye.R;

import java.io.File;

/**
 * 输入面板扩展功能项基类
 * [拍照], [相册]
 */
public abstract class MediaAction extends InputAction {
    /**
     * Kept so a subclass can reopen its picker with the same request after a runtime permission
     * prompt returns.
     */
    protected int pendingRequestCode;
    protected ImagePicker.ImagePickerOptions pendingOptions;
    /**
     * Both flags are private and only read in this class, so every picker opens with
     * original-image off and compression on.
     */
    private boolean sendOriginal = false;//发送原图
    private boolean compressEnabled = true;

    protected MediaAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }

    @Override
    public void onClick() {
        // The low code 4 is the value onActivityResult matches for picker results.
        int requestCode = makeRequestCode(4);
        ImagePicker.ImagePickerOptions options = new ImagePicker.ImagePickerOptions();
        options.titleRes = titleRes;
        options.compressEnabled = compressEnabled;
        // Up to 9 images at 720 by 720.
        options.maxCount = 9;
        options.sendOriginal = sendOriginal; //是否发送原图
        options.width = 720;
        options.height = 720;
        options.buttonText = session.activity.getString(R.string.send);
        // Stored before openPicker, so a permission callback can reuse exactly this request.
        pendingRequestCode = requestCode;
        pendingOptions = options;
        openPicker(session.activity, requestCode, options);
    }

    protected abstract void openPicker(Context context, int requestCode, ImagePicker.ImagePickerOptions options);

    protected final void sendFile(File file, boolean compress, String displayName) {
        // A null or non-existent file is dropped without a message.
        if (file != null && file.exists()) {
            // An empty display name falls back to the file's own name.
            IMMessage message = MessageSender.createImageOrFileMessage(session.sessionId, session.sessionType, file, TextUtils.isEmpty(displayName) ? file.getName() : displayName, compress);
            session.inputPanelCallback.sendMessage(message);
        }

    }

    // 4: 选图/拍照结果; 6: 拍照预览结果
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the plain codes 4 and 6, the low 8 bits that makeRequestCode packed.
        switch (requestCode) {
            case 4:
                onMediaPickerResult(resultCode, data);
                break;
            case 6:
                if (data.getBooleanExtra("RESULT_SEND", false)) {


                    ImageSendHelper.sendPickedImages(data, new ImageSendHelper.ImageSendCallback() {
                        @Override
                        public void sendImage(File file, boolean sendOriginal, String filename)  {
                            sendFile(file, sendOriginal, filename);
                        }
                    });

                } else  if(data.getBooleanExtra(
                        "RESULT_RETAKE", false)) {
                    // A retake makes a fresh random .jpg path in temp storage and restarts the
                    // picker under code 4, so its result loops back through onMediaPickerResult.
                    String forSentImageFilename = StringUtils.randomUuid() + ".jpg";
                    String forSentImageFilenamePath = StorageUtils.getOrCreatePath(forSentImageFilename,
                            StorageType2.TYPE_TEMP);
                    PickImageActivity.start(session.activity,
                            makeRequestCode(4),
                            forSentImageFilenamePath);
                }
                break;
            default:
                break;
        }
    }

    private void onMediaPickerResult(int resultCode, Intent data) {
        // A null result intent shows the pick-error toast and stops.
        if (data == null) {
            ToastUtil.showToast(session.activity, session.activity.getString(R.string.picker_image_error));
            return;
        }
        // A true from_local means the images came from the album and were already previewed there.
        if (data.getBooleanExtra("from_local", false)) {//本地相册,预览后回调
            ImageSendHelper.sendPickedImageList(session.activity, data, new ImageSendHelper.ImageSendCallback() {
                @Override
                public void sendImage(File file, boolean sendOriginal, String filename)  {
                    sendFile(file, sendOriginal, filename);
                }
            });
        }else {//相机拍摄，需要预览后回调，继续发送
            Intent intent = new Intent();
            // Without a file path the shot cannot be used, so the error toast is shown.
            String imagePath = data.getStringExtra("file_path");
            if (TextUtils.isEmpty(imagePath)) {
                ToastUtil.showToast(session.activity, session.activity.getString(R.string.picker_image_error));
                return;
            }
            File origFile = new File(imagePath);
            intent.putExtra("OrigImageFilePath", imagePath);
            // The compressed copy is what the preview shows; the original path travels along as
            // OrigImageFilePath.
            File file = ImageUtil.compressToCache(origFile, "image/jpeg");
            // The default here is true, so the shot is saved only when from_local is present and
            // false and the write permission is not denied.
            if (!data.getExtras().getBoolean("from_local", true) && (ActivityCompat.checkSelfPermission(UserSession.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)) {
                FileUtil.saveImage(session.activity, imagePath);
            }
            // A failed compression shows the error toast and no preview opens.
            if (file == null) {
                ToastUtil.showToast(session.activity, session.activity.getString(R.string.picker_image_error));
            }else  {
                // A thumbnail is made from the compressed file before the preview starts.
                ImageUtil.compressToThumbnail(file);
                intent.putExtra("ImageFilePath", file.getAbsolutePath());

                intent.setClass(session.activity, PreviewImageFromCameraActivity.class);
                // Code 6 routes the preview's answer back to the case 6 branch above.
                session.activity.startActivityForResult(intent, makeRequestCode(6));
            }
        }
    }
}

package im.yixin.b.qiye.common.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;

/**
 * Opens the picker: the album (pick images from the device) or the camera (take a photo). Both
 * run in PickImageActivity, whose result comes back to the caller's onActivityResult.
 */
public final class ImagePicker {

    /**
     * What the picker offers and returns.
     */
    public static final class ImagePickerOptions implements Serializable {
        /** Title string resource; titleRes is the same for callers that name it so. */
        public int titleResId;
        public int titleRes;
        /** Text of the confirm button; buttonText is the same for callers that name it so. */
        public String confirmText;
        public String buttonText;
        /** Whether the album offers the camera as its first cell. */
        public boolean showCamera;
        public boolean multiSelect;
        public int maxCount = 9;
        /** Cut the picked or taken image to cropWidth x cropHeight (single image only). */
        public boolean crop;
        public int cropWidth;
        public int cropHeight;
        /** Images shown as already selected. */
        public ArrayList<String> selectedPaths;
        public boolean compressEnabled;
        /** Whether the picked images are sent as originals (returned as "is_original"). */
        public boolean sendOriginal;
        /** Target size the sender scales images to. */
        public int width;
        public int height;
    }

    private ImagePicker() {
    }

    public static void openAlbum(Activity activity, int requestCode, ImagePickerOptions options) {
        PickImageActivity.launch(activity, requestCode, options);
    }

    public static void pickFromAlbum(Activity activity, int requestCode, ImagePickerOptions options) {
        openAlbum(activity, requestCode, options);
    }

    public static void pickFromGallery(Activity activity, int requestCode, ImagePickerOptions options) {
        openAlbum(activity, requestCode, options);
    }

    public static void openCamera(Activity activity, int requestCode, ImagePickerOptions options) {
        PickImageActivity.launchCamera(activity, requestCode, options);
    }

    public static void takePhoto(Activity activity, int requestCode, ImagePickerOptions options) {
        openCamera(activity, requestCode, options);
    }

    public static void pickFromCamera(Activity activity, int requestCode, ImagePickerOptions options) {
        openCamera(activity, requestCode, options);
    }

    /**
     * Turns a camera result into a request for PreviewImageFromCameraActivity: the taken photo
     * ("OrigImageFilePath") and a scaled copy to show ("ImageFilePath").
     *
     * @return false when the result holds no usable photo
     */
    public static boolean handleCameraResult(Intent previewIntent, Intent result, Activity activity) {
        String path = result == null ? null : result.getStringExtra("file_path");
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        File scaled = ImageUtil.compressToCache(new File(path), "image/jpeg");
        if (scaled == null) {
            return false;
        }
        previewIntent.putExtra("OrigImageFilePath", path);
        previewIntent.putExtra("ImageFilePath", scaled.getAbsolutePath());
        return true;
    }
}

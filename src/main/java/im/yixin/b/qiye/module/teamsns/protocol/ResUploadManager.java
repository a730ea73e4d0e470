package im.yixin.b.qiye.module.teamsns.protocol;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;

import im.yixin.b.qiye.module.teamsns.model.ResImage;

/**
 * Uploads images to the file store and fills in their address and size.
 */
public class ResUploadManager {

    public interface ImageUploadComplete {
        void onImageUploadComplete(ResImage resImage);

        void onUploadError(int result, Throwable e);
    }

    private static final ResUploadManager sInstance = new ResUploadManager();

    public static ResUploadManager getInstance() {
        return sInstance;
    }

    private ResUploadManager() {
    }

    /**
     * Starts uploading a selected image that has a local file; returns false (and calls nothing
     * back) when there is nothing to upload. On success the image gets its address and size and
     * is handed to the callback with position set to index.
     */
    public boolean uploadImage(final ResImage image, final ImageUploadComplete callback, final int index) {
        if (image == null || !image.selected || TextUtils.isEmpty(image.getPath())) {
            return false;
        }
        final File file = new File(image.getPath());
        if (!file.exists()) {
            return false;
        }
        NIMClient.getService(NosService.class).upload(file, image.getMime()).setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS && !TextUtils.isEmpty(url)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    image.setUrl(url);
                    image.setW(options.outWidth);
                    image.setH(options.outHeight);
                    image.setPosition(index);
                    callback.onImageUploadComplete(image);
                } else {
                    callback.onUploadError(code, exception);
                }
            }
        });
        return true;
    }
}

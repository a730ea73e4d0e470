/*
 * Passes picker results through static fields on FileSizeFormatter instead of Intent extras. Both
 * build methods store their lists there and overwrite the previous selection, and
 * getSelectedImages reads the picked list back. buildResultWithOriginal leaves availableImages as
 * it was.
 */
package im.yixin.qiye.common.media.picker.model;

import android.content.Intent;

import im.yixin.b.qiye.common.image.FileSizeFormatter;
import im.yixin.b.qiye.common.log.LogUtil;

import java.util.List;

/**
 * 文件选择器 Contract
 */
public final class PickerContract {

    private static final String TAG = "PickerContract";

    /**
     * 文件选择器 返回结果
     *
     * @param pickedImages 返回文件列表
     * @param original     是否发送原图
     * @return PhotoPicker 结果返回
     */
    public static final Intent buildResultWithOriginal(List<MediaItem> pickedImages, boolean original) {
        // 缓存选择的图片
        FileSizeFormatter.pickedImages = pickedImages;
        Intent data = new Intent();
        // Only the original-photo flag travels in the Intent, under the key is_original.
        data.putExtra("is_original", original);
        return data;
    }

    public static final Intent buildResult(List<MediaItem> pickedImages, List<MediaItem> availableImages) {
        // 选择的图片，full images
        FileSizeFormatter.pickedImages = pickedImages;
        FileSizeFormatter.availableImages = availableImages;
        return new Intent();
    }

    public static final List<MediaItem> getSelectedImages() {
        LogUtil.logInfo(TAG, "获取选择图片缓存");
        return FileSizeFormatter.pickedImages;
    }
}

/*
 * Turns images chosen in the picker into files and hands each one to an ImageSendCallback, which
 * builds and sends the message. sendPickedImages works synchronously on the path lists returned by
 * the edit page. In original mode it copies the full image to an MD5-named path in image storage
 * and moves the scaled copy to the matching thumbnail path. sendPickedImageList reads the picker's
 * current selection, rejects the whole selection if any item is over the size limit, and starts
 * one ImageCompressTask per item. Each task copies or compresses its file in the background and
 * calls back on the main thread.
 */
package im.yixin.qiye.module.session.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 处理IM模块内本地相册图片发送功能的帮助类
 */
public final class ImageSendHelper {

    /***
     * 处理从图片编辑页面返回的图片列表，发送图片消息
     * @param intent 图片编辑页面返回的数据
     * @param callback 文件回调
     */
    public static void sendPickedImages(Intent intent, ImageSendCallback callback) {
        // The two lists are parallel by index; the loop runs over the scaled list, so the full
        // list needs at least as many entries.
        ArrayList<String> shortPathList = intent.getStringArrayListExtra("scaled_image_list");
        ArrayList<String> fullPathList = intent.getStringArrayListExtra("orig_image_list");

        boolean isOriginalSend = intent.getBooleanExtra("is_original", false);
        for (int i = 0; i < shortPathList.size(); i++) {
            String path = shortPathList.get(i);
            File f = new File(path);
            String fullPath = fullPathList.get(i);
            // The shown name always comes from the full-size path, even when the scaled file is
            // the one sent.
            String fileName = FileUtil.getFileName(fullPath);
            if (isOriginalSend) {
                // Naming the copy by content hash plus extension maps the same picture to the same
                // storage path each time it is sent.
                String md5 = Md5Utils.md5OfFile(fullPath);
                String fileExtension = FileUtil.getFileExtension(fullPath);
                String fullPathTo = StorageUtils.getOrCreatePath(md5 + "." + fileExtension, StorageType2.TYPE_IMAGE);
                FileCopier.copyFile(fullPath, fullPathTo);
                // 将压缩图移动到以md5命名的缩略图路径
                String scaledName = FileUtil.getFileName(path);
                // Moving the scaled image to the MD5-based name in thumbnail storage pairs it with
                // the copied original under one file name.
                String thumbSrcPath = StorageUtils.getExistingPath(scaledName,
                        StorageType2.TYPE_THUMB_IMAGE);
                String thumbDestPath = StorageUtils.getOrCreatePath(md5 + "." + fileExtension,
                        StorageType2.TYPE_THUMB_IMAGE);
                if (!TextUtils.isEmpty(thumbSrcPath) && !TextUtils.isEmpty(thumbDestPath)) {
                    File src = new File(thumbSrcPath);
                    if (src.exists() && src.isFile()) {
                        File thumbDest = new File(thumbDestPath);
                        if (thumbDest.getParentFile() != null) {
                            if (!thumbDest.getParentFile().exists()) {
                                thumbDest.getParentFile().mkdirs();
                            }
                            src.renameTo(thumbDest);
                        }
                    }
                }

                // In original mode the sent file is the copied full-size image, not the scaled
                // one.
                f = new File(fullPathTo);
                callback.sendImage(f, isOriginalSend, fileName);
            } else {
                // Without original mode the scaled file from the list is sent as it is.
                callback.sendImage(f, isOriginalSend, fileName);
            }
        }
    }

    /***
     * 发送从系统图片选择控中返回的图片列表
     * @param context 上下文
     * @param callback 文件回调
     */
    public static void sendPickedImageList(final Context context, Intent data,
            final ImageSendCallback callback) {
        final boolean isOriginalSend = data.getBooleanExtra("is_original", false);
        final List<MediaItem> selected = PickerContract.getSelectedImages();
        if (selected == null) {
            ToastUtil.showToast(context, context.getString(R.string.picker_image_error));
            return;
        }
        // Works on a copy, so later changes to the picker's list do not affect this loop or the
        // tasks it starts.
        final List<MediaItem> itemList = new ArrayList<>(selected);
        if (!isSizeWithinLimit(itemList)) {
            ToastUtil.showToast(context, context.getString(R.string.picker_image_too_large_error));
            return;
        }
        for (MediaItem item : itemList) {
            // The wrapper only forwards to callback and drops results when callback is null.
            ImageCompressTask task = new ImageCompressTask(context, isOriginalSend, item,
                    new ImageSendCallback() {
                        @Override
                        public final void sendImage(File imageFile, boolean isOriginalImage, String targetFileName) {
                            if (callback != null) {
                                callback.sendImage(imageFile, isOriginalImage, targetFileName);
                            }
                        }
                    });
            task.execute();
        }
    }

    /***
     * 校验文件大小是否符合要求，最大支持100M
     * @param picturePathList 选中的图片列表
     */
    private static boolean isSizeWithinLimit(List<MediaItem> picturePathList) {
        // An empty selection also counts as failing, so the caller shows the too-large toast for
        // it.
        if (ListUtils.isEmpty(picturePathList)) {
            return false;
        }
        // 100 × 1024 × 1024 = 104857600 bytes; one item over this rejects the whole selection.
        long maxFileSize = 1024 * 1024 * 100;
        for (MediaItem item : picturePathList) {
            if (item.size > maxFileSize) {
                return false;
            }
        }
        return true;
    }

    /***
     * 对图片进行压缩处理的异步任务
     */
    public static final class ImageCompressTask extends AsyncTask {

        Context context;
        private boolean original = false;
        private MediaItem item;
        private ImageSendCallback listener;
        private boolean skipCompress = false; // 是否跳过压缩

        /**
         * This constructor always skips compression, so the file is copied unchanged and reported
         * with original set to false.
         */
        public ImageCompressTask(Context context, MediaItem item, ImageSendCallback listener) {
            this.context = context;
            this.original = false;
            this.item = item;
            this.listener = listener;
            this.skipCompress = true;
        }

        public ImageCompressTask(Context context, boolean original, MediaItem item,
                ImageSendCallback listener) {
            this.context = context;
            this.original = original;
            this.item = item;
            this.listener = listener;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // item.name serves as the full path of the source file throughout this task.
            String imageName = item.name;
            if (TextUtils.isEmpty(imageName)) {
                return null;
            }

            // 原图发送
            if (original || skipCompress || FileUtil.isGifFile(imageName)) {
                // Original sends, skip-compress tasks and GIF files are copied unchanged to an
                // MD5-named path in image storage instead of being compressed.
                String md5 = Md5Utils.md5OfFile(imageName);
                String fileExt = FileUtil.getFileExtension(imageName);
                String fullPath = StorageUtils
                        .getOrCreatePath(md5 + "." + fileExt, StorageType2.TYPE_IMAGE);
                FileCopier.copyFile(imageName, fullPath);

                return new File(fullPath);
            }

            // 对图片进行压缩操作
            File compressedImage = ImageUtil.compressToCache(new File(imageName),
                    FileUtil.getFileExtension(imageName));
            if (compressedImage == null) {
                // doInBackground runs off the main thread, so the toast is posted to the main
                // looper.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ToastUtil.showToast(context, context.getString(
                                R.string.picker_image_error));
                    }
                });
                return null;
            } else {
                // The thumbnail is made from the compressed file, and the compressed file is what
                // gets sent.
                ImageUtil.compressToThumbnail(compressedImage);
                return compressedImage;
            }
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Runs on the main thread with the value doInBackground returned; null means nothing
            // is sent.
            File compressImageFile = (File) o;
            super.onPostExecute(compressImageFile);
            if (compressImageFile == null || listener == null) {
                return;
            }

            // The name sent is the source file's name, not the compressed file's.
            String imageName = FileUtil.getFileName(item.name);

            //发送图片消息
            listener.sendImage(compressImageFile, original, imageName);
        }
    }

    /***
     * 图片发送回调接口
     */
    public interface ImageSendCallback {
        /**
         * Called once per image with the file to send, whether it is an original, and the name to
         * show.
         */
        void sendImage(File f, boolean original, String fileName);
    }
}

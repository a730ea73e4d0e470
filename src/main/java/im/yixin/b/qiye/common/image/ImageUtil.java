/*
 * Bitmap and image-message helpers with no shared state: every method is static and the class has
 * no fields. The compression path runs from compressToThumbnail or compressToCache into
 * compressToFile or saveScaledImage. Those decode a reduced bitmap through BitmapDecoder and
 * SampleSizeUtil, read the EXIF orientation through exifOrientationToDegrees, apply rotation and
 * scaling in one matrix and write the result to a newly created file. Another group reads image
 * state from NIM messages, where getLocalImagePath combines stripResizeParam, ImageHelper's cache
 * file and isOriginDownloaded. The rest loads resource placeholders, finds the newest MediaStore
 * image and adds or strips a "?resize=" URL parameter.
 */
package im.yixin.b.qiye.common.image;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.session.messageitem.FileThumbHolder;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.NumberUtils;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ScreenUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ImageUtil {

    /**
     * 从资源文件中获取bitmap
     */
    public static Bitmap loadBitmapResource(int resId) {
        // Any exception while reading or copying the drawable yields null, so callers such as
        // getDownloadFailedBitmap must handle a null bitmap.
        try {
            return drawableToBitmap(UserSession.getContext().getResources(), resId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示源图像失败 占位图
     */
    public static Bitmap getDownloadFailedBitmap() {
        // Each call decodes and copies the resource again; nothing is kept between calls.
        return loadBitmapResource(R.drawable.nim_image_download_failed);
    }

    /**
     * Drawable => Bitmap
     *
     * @param resources resources
     * @param resId     resId
     * @return Bitmap
     */
    private static Bitmap drawableToBitmap(Resources resources, int resId) {
        Drawable drawable = resources.getDrawable(resId);
        Bitmap bitmap = null;
        if (null != drawable && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        // The result is a separate RGB_565 copy (two bytes per pixel, no alpha), so recycling it
        // leaves the drawable's own bitmap alone.
        return bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * 根据图片的exif信息进行旋转，若失败则返回原图
     */
    public static Bitmap rotateByExif(String filePath, Bitmap bitmap) {
        // Returns null here rather than the passed bitmap, so a caller that passes a bitmap with
        // an empty path gets null back.
        if (TextUtils.isEmpty(filePath) || bitmap == null) {
            return null;
        }

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            float rotate = exifOrientationToDegrees(orientation);
            // A normal, missing or mirrored orientation maps to 0, and the given bitmap is
            // returned as it is.
            if (rotate != 0.0F) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap newBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                if (newBm != null) {
                    // Once a rotated copy exists, the input bitmap is recycled, so callers must
                    // use only the returned bitmap afterwards.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    bitmap = newBm;
                }
            }
        } catch (IOException e) {
            // If the EXIF data can't be read, the bitmap is returned unrotated.
            e.printStackTrace();
        }

        return bitmap;
    }

    private static float exifOrientationToDegrees(int orientation) {
        // Only the three pure-rotation codes map to an angle; flip, transpose and unknown codes
        // give 0.
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90.0F
                : (orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180.0F
                : (orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270.0F : 0.0F));
    }

    /**
     * 压缩图片到一定的规格并缓存为缩略图
     *
     * @return 缩略图path
     */
    public static String compressToThumbnail(File file) {
        // 生成缩略图
        String path = StorageUtils.getOrCreatePath(file.getName(), StorageType2.TYPE_THUMB_IMAGE);
        // A null from createFile means no thumbnail file could be made, and null is returned
        // before any decoding.
        File thumbFile = FileCopier.createFile(path);
        if (thumbFile == null) {
            return null;
        }

        // The bounds come from FileThumbHolder, and the output is always JPEG whatever the source
        // format.
        boolean isSuccess = compressToFile(file, thumbFile, FileThumbHolder.getMaxWidth(),
                                           FileThumbHolder.getMaxHeight(), Bitmap.CompressFormat.JPEG);

        if (!isSuccess) {
            // Removes the created file so that a failed compression leaves nothing at the
            // thumbnail path.
            FileCopier.deleteFile(path);
            return null;
        }
        return path;
    }

    /**
     * Decodes near the target size, then applies EXIF rotation and any extra scale through one
     * matrix and writes at quality 60. Returns true only after the compress and flush have both
     * run.
     */
    private static boolean compressToFile(final File file, final File thumbFile, final int maxWidth,
                                          final int maxHeight, final Bitmap.CompressFormat compressFormat) {
        boolean result = false;
        BufferedOutputStream out = null;
        Bitmap bitmap = null;
        Bitmap matrixBitmap = null;
        try {
            int[] imageSize = BitmapDecoder.getImageSize(file);
            ImageSize2 targetSize = calcTargetSize(imageSize[0], imageSize[1], maxWidth, maxHeight);
            bitmap = BitmapDecoder.decodeScaled(file.getPath(), targetSize.width, targetSize.height);

            float degree = 0.0F;
            // The orientation is read from the source file, because a decoded Bitmap carries no
            // EXIF data.
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            int orientationAttr = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            degree = exifOrientationToDegrees(orientationAttr);

            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            // decodeFile过程中decoder已经根据目标尺寸做了大致的缩小
            // 如果decoder的缩小比超出了maxSize，在此进行较精确的缩小
            float scale = 1.0F;
            if (!(bitmap.getWidth() >= maxHeight && bitmap.getHeight() <= maxWidth)
                    && (bitmap.getWidth() < maxHeight || bitmap.getHeight() > maxWidth)
                    && (bitmap.getWidth() != targetSize.width || bitmap.getHeight() != targetSize.height)) {
                float widthScale = (float) (targetSize.width) / bitmap.getWidth();
                float heightScale = (float) (targetSize.height) / bitmap.getHeight();
                if (widthScale >= heightScale) {
                    scale = widthScale;
                    targetSize.width = bitmap.getWidth();
                    targetSize.height = (int) (targetSize.height / scale);
                } else {
                    scale = heightScale;
                    targetSize.width = (int) (targetSize.width / scale);
                    targetSize.height = bitmap.getHeight();
                }
            }

            // With a scale of 1 the matrix holds only the rotation.
            matrix.postScale(scale, scale);

            // With no rotation and no extra scale, the decoded bitmap is written directly. Both
            // references then point to one bitmap, which the finally block recycles once; the
            // second check finds it already recycled.
            if (degree == 0.0F && scale == 1.0F) {
                matrixBitmap = bitmap;
            } else {
                matrixBitmap = Bitmap.createBitmap(bitmap, 0, 0, targetSize.width,
                                                   targetSize.height, matrix, true);
            }

            out = new BufferedOutputStream(new FileOutputStream(thumbFile));
            // Quality 60 sets the JPEG compression level for the thumbnail.
            matrixBitmap.compress(compressFormat, 60, out);
            out.flush();
            result = true;
        } catch (OutOfMemoryError e) {
            // Out-of-memory, I/O and any other exception all leave result false, and
            // compressToThumbnail then deletes the file.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and both bitmaps are recycled on every path, so the caller gets
            // only the written file.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (null != matrixBitmap && !matrixBitmap.isRecycled()) {
                matrixBitmap.recycle();
            }
        }

        return result;
    }

    /**
     * A mutable pair: compressToFile changes its fields in place after calcTargetSize returns it.
     */
    public static final class ImageSize2 {
        public int width = 0;
        public int height = 0;

        public ImageSize2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static ImageSize2 calcTargetSize(float origWidth, float origHeight, float maxWidth, float maxHeight) {
        // A non-positive width or height gives a square target with maxHeight on each side.
        if (origWidth <= 0.0F || origHeight <= 0.0F) {
            return new ImageSize2((int) maxHeight, (int) maxHeight);
        }

        // After this swap, maxWidth holds the maxHeight argument and bounds the shorter side, and
        // maxHeight holds the maxWidth argument and bounds the longer side.
        float tmpMax = maxWidth;
        maxWidth = maxHeight;
        maxHeight = tmpMax;

        boolean portrait = true;
        float tmp;
        // Landscape input is turned so that origWidth is the shorter side; the result is turned
        // back at the end.
        if (origHeight < origWidth) {
            portrait = false;
            tmp = origWidth;
            origWidth = origHeight;
            origHeight = tmp;
        }

        float width;
        float height;
        // A short side below its bound is raised to that bound, and the long side scales with it
        // up to its cap. For example, 50x40 with arguments 200x100 gives 125x100.
        if (origWidth < maxWidth) {
            width = maxWidth;
            tmp = width / origWidth * origHeight;
            if (tmp > maxHeight) {
                height = maxHeight;
            } else {
                height = tmp;
            }
        } else if (origHeight > maxHeight) {
            // A long side over its bound is cut to that bound while keeping the aspect, but the
            // short side is never taken below its bound. For example, 4000x3000 with arguments
            // 200x100 gives 200x150.
            height = maxHeight;
            width = height / origHeight * origWidth;
            if (width < maxWidth) {
                width = maxWidth;
            }
        } else {
            width = origWidth;
            height = origHeight;
        }

        if (!portrait) {
            tmp = width;
            width = height;
            height = tmp;
        }

        // The int casts truncate any fraction.
        return new ImageSize2((int) width, (int) height);
    }

    /**
     * 将压缩后的图片缓存，并返回缓存文件
     */
    public static File compressToCache(File file, String mimeType) {
        String filePath = file.getPath();
        // mimeType must not be null. Matching is by substring, so "image/jpeg" and "image/png"
        // both pass; any other type logs and returns null.
        String mime = mimeType.toLowerCase();
        if (mime.contains("jpg") || mime.contains("jpeg")
                || mime.contains("png")
                || mime.contains("bmp")
                || mime.contains("gif")) {
            // The temp name is a random UUID plus the source file's extension, so each call gets
            // its own file.
            File thumbFile = FileCopier.createFile(createTempImagePath(FileUtil.getFileExtension(filePath)));
            if (thumbFile == null) {
                return null;
            }
            // Targets an area of about 720*720 pixels at quality 60; a false result, including an
            // error caught inside saveScaledImage, gives null.
            Boolean result = saveScaledImage(file, thumbFile, 720, Bitmap.CompressFormat.JPEG, 60);
            if (result) {
                return thumbFile;
            } else {
                return null;
            }
        } else {
            LogUtil.logTrace("ImageUtil", "is invalid picture file");
            return null;
        }
    }

    public static String createTempImagePath(String imageFormat) {
        return StorageUtils.getOrCreatePath("temp_image_" + UUID.randomUUID().toString() + "." + imageFormat,
                                            StorageType2.TYPE_TEMP);
    }

    /**
     * 保存图片
     */
    public static Boolean saveScaledImage(File fromFile, File toFile, int size,
                                          Bitmap.CompressFormat format, int quality) {
        // size is the side of a square pixel budget, not a bound on either side, so the output
        // keeps the source aspect at about size*size pixels.
        Boolean result = false;

        try {
            // 解码并简单地缩放
            int decodeInSampleSize = SampleSizeUtil.calcSampleSize(fromFile.getAbsolutePath(), size * size);
            // calcSampleSize first cuts the decode by a whole-number factor; a 4000x3000 source
            // with size 720 gets 4.
            Bitmap originBmp = BitmapDecoder.decodeSampled(fromFile.getPath(), decodeInSampleSize);
            // A failed decode returns false before any file is opened.
            if (originBmp == null) {
                return false;
            }

            // exif信息
            float rotate = 0.0f;
            ExifInterface exif = new ExifInterface(fromFile.getAbsolutePath());
            int orientationAttr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rotate = exifOrientationToDegrees(orientationAttr);

            // 进一步缩放
            float sizeF = size;
            // For a 1000x750 decode and size 720, sqrt(518,400 / 750,000) is about 0.83, giving
            // roughly 831x624. A bitmap already at or under the budget gives 1 or more and is
            // never enlarged.
            float finalScale = (float) Math.sqrt(sizeF * sizeF / ((float) originBmp.getWidth() * originBmp.getHeight()));
            Bitmap scaledBitmap;
            if (rotate == 0.0F && finalScale >= 1.0F) {
                // 如果不存在exifrotate也不存在进一步的缩小
                scaledBitmap = originBmp;
            } else {
                    // 如果使用矩阵处理出现OOM，就舍弃rotate和finalscale，继续后续的压缩
                try {
                    Matrix matrix = new Matrix();
                    if (rotate != 0.0F) {
                        matrix.postRotate(rotate);
                    }
                    // 如果scale比率小于1，则进一步缩小图片
                    if (finalScale < 1) {
                        matrix.postScale(finalScale, finalScale);
                    }
                    // The filter flag smooths the pixels when scaling.
                    scaledBitmap = Bitmap.createBitmap(originBmp, 0, 0, originBmp.getWidth(), originBmp.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    // This fallback still reports true, so callers can't tell an unrotated,
                    // unscaled output from a full one.
                    BufferedOutputStream fs = new BufferedOutputStream(new FileOutputStream(toFile));
                    originBmp.compress(format, quality, fs);
                    fs.flush();
                    fs.close();
                    result = true;
                    if (!originBmp.isRecycled()) {
                        originBmp.recycle();
                    }
                    return result;
                }
            }
            // When no matrix was used, scaledBitmap is the same object as originBmp. It is
            // recycled once below, and the second check finds it already recycled.
            BufferedOutputStream fs = new BufferedOutputStream(new FileOutputStream(toFile));
            scaledBitmap.compress(format, quality, fs);
            fs.flush();
            fs.close();
            result = true;
            if (!originBmp.isRecycled()) {
                originBmp.recycle();
            }           

            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
            
        } catch (Exception e) {
            // An error while decoding, reading EXIF or writing leaves result false.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }

    /** 查找30秒内拍摄的最新图片 */
    public static Intent findLatestScreenshot(Context context) {
        String[] fields = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        Intent intent = null;

        // All external images are sorted newest first by DATE_TAKEN with no folder filter, and
        // only the first row is checked.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                           fields, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        try {
            if (cursor.moveToFirst()) {
                String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                // A null cursor, or a null or non-numeric DATE_TAKEN, throws into the empty catch,
                // and the method returns null.
                long dateTakenL = Long.parseLong(dateTaken);
                // DATE_TAKEN is in milliseconds, so this window holds only if
                // DateUtil.getCurrentTime also returns milliseconds.
                if (DateUtil.getCurrentTime() - dateTakenL <= 30000) {
                    intent = new Intent();
                    intent.putExtra("from_local", true);
                    intent.putExtra("file_path", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    intent.putExtra("photo_id", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when the newest image is older than the window, when there are no images, or on any
        // error.
        return intent;
    }

    /**
     * 构建有图片大小限制的url
     */
    public static String buildResizedUrl(ResImage originImage) {
        if (originImage == null) {
            return "";
        }

        StringBuffer url = new StringBuffer(originImage.getUrl());
        // The width is a third of the screen width and the height keeps the image's aspect. For
        // example, a 1080-wide screen and a 3000x2000 image give "?resize=360z240".
        int resizeWidth = ScreenUtil.screenWidth / 3;
        int originWidth = originImage.getW();
        int originHeight = originImage.getH();
        int resizeHeight = (int) (resizeWidth / ((float) originWidth / originHeight));
        url.append("?resize=").append(resizeWidth).append("z").append(resizeHeight);
        return url.toString();
    }

    /**
     * 去掉url中缩放的参数
     */
    public static String stripResizeParam(String imageUrl) {
        String url = "";
        if (TextUtils.isEmpty(imageUrl)) {
            return url;
        }

        final String RESIZE_FLAG = "?resize=";
        // Cuts at the first "?resize=" and drops everything after it, undoing buildResizedUrl:
        // "a.jpg?resize=360z240" becomes "a.jpg". Empty or null input gives an empty string.
        int index = imageUrl.indexOf(RESIZE_FLAG);
        if (index >= 0) {
            url = imageUrl.substring(0, index);
        } else {
            url = imageUrl;
        }
        return url;
    }

    /**
     * 是否下载过原始图
     */
    public static boolean isOriginDownloaded(IMMessage msg) {
        if (msg == null) {
            return false;
        }

        try {
            boolean originHasDownload = false;
            List<String> uuids = new ArrayList<>(1);
            uuids.add(msg.getUuid());
            // Looks the message up again by UUID through MsgService and reads the flag from that
            // result, not from the object passed in.
            List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
            msg = msgs.get(0);
            // An empty result, a null extension, a missing flag or a non-boolean value all throw
            // here and give false.
            originHasDownload = (boolean)msg.getLocalExtension().get("origin_has_download");
            return originHasDownload;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取本地图片path
     */
    public static String getLocalImagePath(IMMessage msg) {
        if (msg == null) {
            return null;
        }

        String imagePath = null;
        if (msg.getAttachment() instanceof ImageAttachment) {
            ImageAttachment image = (ImageAttachment)msg.getAttachment();
            if (image == null) {
                return null;
            }

            final String url = stripResizeParam(image.getUrl());
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // The cache file is looked up by the URL with any resize parameter removed.
            imagePath = ImageHelper.getCacheFile(url).getAbsolutePath();

            // The cached original is used only when the message marks it as downloaded and the
            // file still exists; otherwise the attachment's own local path is returned.
            if (isOriginDownloaded(msg) && FileUtil.fileExists(imagePath)) {
                return imagePath;
            } else {
                return image.getPath();
            }
        } else if (msg.getAttachment() instanceof FileAttachment) {
            // File attachments return their stored path with no cache lookup.
            FileAttachment fileAttachment = (FileAttachment)msg.getAttachment();
            if (fileAttachment != null) {
                return fileAttachment.getPath();
            }
        }
        return null;
    }

    public static long getOriginImageSize(IMMessage msg) {
        long originImageSize = -1;
        try {
            // Gives -1 when msg, its remote extension or the key is missing, or when the value is
            // not an Integer (a Long also ends as -1).
            originImageSize = (Integer)msg.getRemoteExtension().get("orImageSize");
            
        } catch (Exception e) {
        }
        return originImageSize;
    }

    /**
     * How many ms the message's image is past the time the server keeps its uncompressed copy;
     * zero or less means not past due. The time is the file expiry the message carries in its
     * remote extension ("ct" create time, "et" expiry as DateUtil counts it), read as
     * FileUtil.isFileExpired reads it. A missing extension or an "et" of 0 never falls due.
     */
    public static long getCompressPastDueTime(IMMessage msg) {
        Map<String, Object> ext = msg.getRemoteExtension();
        if (ext == null || !ext.containsKey("et") || !ext.containsKey("ct")) {
            return 0;
        }
        // "et" counts days: a ct of 1,000,000 ms and an et of 7 fall due at 605,800,000 ms. msg
        // must not be null.
        long exTime = NumberUtils.parseLong(String.valueOf(ext.get("et")));
        if (exTime == 0) {
            return 0;
        }
        long createTime = NumberUtils.parseLong(String.valueOf(ext.get("ct")));
        return System.currentTimeMillis() - (createTime + exTime * 86400000L);
    }

    public static String getImageUrl(IMMessage msg) {
        if (msg == null) {
            return null;
        }

        if (msg.getAttachment() instanceof ImageAttachment) {
            ImageAttachment image = (ImageAttachment)msg.getAttachment();
            if (image == null) {
                return null;
            }
            // Non-image attachments give null, and image URLs come back without their resize
            // parameter.
            return stripResizeParam(image.getUrl());
        } else {
            return null;
        }
    }

    public static int[] calcFitSize(int w, int h, int box_w, int box_h) {
        int[] result = new int[2];

        // Shrinks to fit the box keeping the aspect, and never enlarges. For example, 1000x500 in
        // a 300x300 box: scaleX 3.33 and scaleY 1.67, so the scale is 3.33, giving 300x150;
        // result[0] is the width.
        if ((w <= box_w) && (h <= box_h)) {
            result[0] = w;
            result[1] = h;
        } else {
            float scaleX = (float)w / (float)box_w;
            float scaleY = (float)h / (float)box_h;
            float scale = Math.max(scaleX, scaleY);

            result[0] = (int)(w / scale);
            result[1] = (int)(h / scale);
        }

        return result;
    }
}

/*
 * Helpers for file names, MIME types, size text, copying and opening files, saving images to the
 * gallery, and reading file-expiry data on chat messages. Name and extension parsing (getFileName,
 * getFileExtension, getFileNameWithoutExtension) is the base that the saving, opening and
 * attachment-building methods build on. Opening a file on Android 7.0 or later first copies it
 * into app storage under an MD5-derived name, then serves it through a FileProvider URI from
 * getFileUri. Expiry checks read a create time and an expiry value from message extensions and
 * pass them to DateUtil.getExpireStatus, treating status 2 as expired.
 */
package im.yixin.qiye.common.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.codes.NotifyIds;
import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.util.NumberUtils;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.common.media.picker.model.GenericFileProvider;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.teamsns.protocol.JSONKey;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提供文件相关功能
 */
public final class FileUtil {

    /**
     * Image types used by findImageSuffix and isImageFile; array order decides which suffix
     * findImageSuffix picks first.
     */
    public static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "bmp", "gif", "psd", "ia"};
    public static final String[] VIDEO_SUFFIXES = {"rm", "rmvb", "avi", "mkv", "mpg", "mpeg", "wmv", "ts", "m4v", "3gp"};
    public static final String[] AUDIO_SUFFIXES = {"aac", "ogg", "wav", "flac", "m4a", "ape", "amr", "wma","3gpp"};

    public static String getMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;

        String mimeType = null;
        // The extension is taken from a lowercased copy, but the fallback endsWith checks below
        // use the original case, so "A.JS" falls to octet-stream when the platform map has no
        // entry.
        String suffix = MimeTypeMap.getFileExtensionFromUrl(filePath.toLowerCase());
        if (suffix != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        }
        if (TextUtils.isEmpty(mimeType)) {
            if (filePath.endsWith("js")) {
                mimeType = "text/javascript";
            } else if (filePath.endsWith("aac")) {
                mimeType = "audio/aac";
            } else {
                mimeType = "application/octet-stream";
            }
        }
        return mimeType;
    }

    /**
     * Empty input gives "", but a name whose extension has no mapping and does not end in "aac"
     * gives null, so callers must handle both.
     */
    public static String getMimeTypeByName(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return "";
        String mimeType = null;
        String suffix = getFileExtension(fileName.toLowerCase());
        if (suffix != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        }
        if (TextUtils.isEmpty(mimeType)) {
            if (fileName.endsWith("aac")) {
                mimeType = "audio/aac";
            }
        }
        return mimeType;
    }

    public static String getExtensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) return "";
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }


    /**
     * Works on the whole string, so a dot in a folder name counts too; "a.txt" gives "txt", while
     * "a." and "abc" both give "".
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return "";
        }
        int i = fileName.lastIndexOf('.');
        if (i >= 0 && i < fileName.length() - 1) {
            return fileName.substring(i + 1);
        }
        return "";
    }

    /**
     * Cuts at the last dot of the file-name part only: "/x/b.tar.gz" gives "b.tar" and ".hidden"
     * gives "".
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = getFileName(path);
        if (fileName == null || fileName.length() <= 0) {
            return fileName;
        }
        int i = fileName.lastIndexOf('.');
        if (i >= 0 && i < fileName.length()) {
            return fileName.substring(0, i);
        }
        return fileName;
    }

    /**
     * Returns the text after the last slash; with no slash, or a trailing slash such as "a/b/",
     * the input comes back unchanged.
     */
    public static String getFileName(String s) {
        if (s != null && s.length() > 0) {
            int i = s.lastIndexOf('/');
            if (i >= 0 && i < s.length() - 1) {
                return s.substring(i + 1);
            }
        }
        return s;
    }

	/*
     * 判断文件名中是否包含某些文件类型
	 * 
	 */

    public static String findImageSuffix(String fileName, String defaultSuffix) {
        if (TextUtils.isEmpty(fileName)) {
            return defaultSuffix;
        }
        for (String suffix : IMAGE_SUFFIXES) {
            // Matches anywhere in the name, not only at the end, so "pngs/photo.jpg" yields "jpg"
            // because "jpg" comes before "png" in the array.
            if (fileName.contains(suffix)) {
                defaultSuffix = suffix;
                break;
            }
        }
        return defaultSuffix;
    }

    public static boolean isImageFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        int pos = filepath.lastIndexOf(".");
        if (pos == -1) {
            return false;
        }
        // Only the text after the last dot is compared, case-insensitively, so "a.JPG" matches and
        // "a.jpg.bak" does not.
        String fileExt = filepath.substring(pos + 1);
        for (String ext : IMAGE_SUFFIXES) {
            if (ext.equalsIgnoreCase(fileExt)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGifFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        // No dot is required, so "somegif" also counts; use isGifFileByDecode when the contents
        // matter.
        if (filepath.toLowerCase().endsWith("gif")) {
            return true;
        }
        return false;
    }

    public static boolean isGifFileByDecode(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        /*如果设置为true，不获取图片，不分配内存，但会返回图片的高宽度信息*/
        options.inJustDecodeBounds = true;
        // Only the header is read; outMimeType stays null when the file is missing or not
        // decodable, which the next check turns into false.
        BitmapFactory.decodeFile(filepath, options);
        String mimeType = options.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        if (mimeType.toLowerCase().endsWith("gif")) {
            return true;
        }
        return false;
    }

    /**
     * Int constants that act as an enum for formatSize; UNIT_AUTO asks formatSize to choose the
     * unit from the size.
     */
    public static final class FileSizeUnit {
        public static final int UNIT_B = 1;
        public static final int UNIT_KB = 2;
        public static final int UNIT_MB = 3;
        public static final int UNIT_GB = 4;
        public static final int UNIT_TB = 5;
        public static final int UNIT_AUTO = 6;

        private static final int[] UNITS = new int[]{UNIT_B, UNIT_KB, UNIT_MB, UNIT_GB, UNIT_TB, UNIT_AUTO};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return UNITS.clone();
        }

        protected FileSizeUnit() {
        }
    }

    /**
     * @param fileSize 文件大小：B
     */
    public static String formatFileSize(long fileSize) {
        return formatSize(fileSize, FileSizeUnit.UNIT_AUTO, 0);
    }

    /**
     * 精确到小数点后两位
     *
     * @param fileSize 文件大小：B
     */
    public static String formatFileSizePrecise(long fileSize) {
        return formatSize(fileSize, FileSizeUnit.UNIT_AUTO, 2);
    }

    /**
     * 精确到小数点后一位
     *
     * @param fileSize 文件大小：B
     */
    public static String formatFileSizeInBytes(long fileSize) {
        return formatSize(fileSize, FileSizeUnit.UNIT_AUTO, 1);
    }

    /**
     * 格式化文件大小字符串
     *
     * @param size 文件大小 单位：B
     */
    private static String formatSize(long size, int unit, int scale) {
        // Negative sizes show a localized "unknown size" text instead of a number.
        if (size < 0) {
            return UserSession.getContext().getString(R.string.unknow_size);
        }
        if (unit == FileSizeUnit.UNIT_AUTO) {
            // Picks the largest unit the size reaches: 1536 is at least 1024 but under 1048576, so
            // it becomes KB.
            if (size < 1024.0) {
                unit = FileSizeUnit.UNIT_B;
            } else if (size < 1048576.0) {
                unit = FileSizeUnit.UNIT_KB;
            } else if (size < 1073741824.0) {
                unit = FileSizeUnit.UNIT_MB;
            } else if (size < 1099511627776.0) {
                unit = FileSizeUnit.UNIT_GB;
            } else {
                unit = FileSizeUnit.UNIT_TB;
            }
        }
        // Every divisor is a power of two, so the exact BigDecimal.divide always ends and never
        // throws for a non-terminating result.
        BigDecimal bigDecimal = new BigDecimal(size);
        switch (unit) {
            case FileSizeUnit.UNIT_B:
                return size + "B";

            case FileSizeUnit.UNIT_KB:
                // FLOOR rounds down: 1536 bytes is 1.5, shown as "1KB" at scale 0 and "1.50KB" at
                // scale 2.
                return bigDecimal.divide(new BigDecimal(1024.0)).setScale(scale, RoundingMode.FLOOR).toString() + "KB";

            case FileSizeUnit.UNIT_MB:
                return bigDecimal.divide(new BigDecimal(1048576.0)).setScale(scale, RoundingMode.FLOOR).toString() + "MB";

            case FileSizeUnit.UNIT_GB:
                return bigDecimal.divide(new BigDecimal(1073741824.0)).setScale(scale, RoundingMode.FLOOR).toString() + "GB";

            case FileSizeUnit.UNIT_TB:
                return bigDecimal.divide(new BigDecimal(1099511627776.0)).setScale(scale, RoundingMode.FLOOR).toString() + "TB";
            default:
                return size + "B";
        }
    }

    /**
     * 递归求取目录中文件的总大小，并删除其中的文件
     */
    public static float clearDirectory(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return 0;
        }
        float dirSize = 0;
        File f = new File(dir);
        if (!f.exists()) {
            return 0;
        }
        File[] files = f.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                dirSize += clearDirectory(file.getAbsolutePath());
            } else {
                // Length is read before deletion because a deleted file reports length 0.
                long length = file.length();
                file.delete(); // 删除所有文件
                dirSize += length;
            }
        }
        return dirSize;
    }

    /**
     * Writes the stream to the file (its folder is made when missing); the stream is closed
     * once it has been copied.
     *
     * @return the number of bytes written, or -1 when it failed
     */
    public static long copyToFile(InputStream input, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Creates any missing parent folders so the FileOutputStream below can open the
            // target.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
            // The input is closed here only after a complete copy; the output is closed in the
            // finally block on every path.
            input.close();
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        File f = new File(filepath);
        return f.exists();
    }

    public static void openFile(Context context, String filePath, final String extension,
                                final String originalName) {
        // On 7.0 and later a file must be shared through a content URI, so it is first copied into
        // this app's own storage where the FileProvider can serve it.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.N)) {
            // 如果系统为7.0及以上
            if (StorageUtils.prepareStorage()) {
                final String srcPath = filePath;
                // The MD5 of the source path names the copy, so the same source always maps to the
                // same copy and a later call can reuse it.
                String newName = Md5Utils.md5(srcPath);
                if (!TextUtils.isEmpty(extension)) {
                    newName = newName + "." + extension;
                }
                final String newPath = StorageUtils.getOrCreatePath(newName, StorageType2.TYPE_FILE);
                if (!new File(newPath).exists()) {
                    // 先把文件复制到自己的应用中
                    ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileCopier.copyFile(srcPath, newPath);
                            openWithThirdPartyApp(UserSession.getContext(), newPath, extension, originalName);
                        }
                    });

                    return;
                } else {
                    // A copy from an earlier call exists, so it is opened right away on the
                    // calling thread.
                    filePath = newPath;
                }
            }
        }

        openWithThirdPartyApp(context, filePath, extension, originalName);
    }

    /**
     * @param filePath     完整路径
     * @param extension    文件扩展名
     * @param originalName 用来显示名字（如果有）
     */
    private static void openWithThirdPartyApp(final Context context, String filePath, final String extension,
                                              final String originalName) {
        LogUtil.logVerbose("FileUtil", "openFileInThirdPartyApp() called with: "
                + " path = [" + filePath + "]," + " extension = [" + extension + "]," + " showName = [" + originalName + "]");
        // 得到路径mimetype
        String ext;
        // Extension lookup order is the given extension, then the display name, then the path
        // itself; if all three are empty the lookup below finds no MIME type and the toast is
        // shown.
        if (TextUtils.isEmpty(extension)) {
            ext = getFileExtension(originalName);
            if (TextUtils.isEmpty(ext)) { // 可能名字非法
                ext = FileUtil.getFileExtension(filePath);
            }
        } else {
            ext = extension;
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (!TextUtils.isEmpty(mimeType)) {
            // 打开
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // 设置标志位，否则会exception
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 授予读取URI的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileUtil.getFileUri(filePath), mimeType);
            // Checking for a handler first avoids ActivityNotFoundException and falls through to
            // the "cannot open" toast.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }

        ToastUtil.showToast(context, context.getString(R.string.unable_open_this_file));
    }

    public static void saveMessageFile(IMMessage message, Context context) {
        if (message == null) {
            return;
        }
        String filePath = ImageUtil.getLocalImagePath(message);
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showToast(context, context.getString(R.string.picture_save_fail));
            return;
        }
        // Assumes the message carries a FileAttachment; its stored file name and extension name
        // the saved copy.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String saveName = attachment.getFileName();
        saveImageWithName(context, filePath, saveName, attachment.getExtension());
    }

    /**
     * 在原来文件名的基础上构造一个历史记录存储文件
     */
    public static String getSaveFileName(String originalPath) {
        String originalFileNameNoExt = FileUtil.getFileNameWithoutExtension(originalPath);
        String originalExt = FileUtil.getFileExtension(originalPath);
        return buildSaveFileName(originalFileNameNoExt, originalExt);
    }

    private static String buildSaveFileName(String fileNameWithoutExt, String extension) {
        // getName keeps only the last path part, so a name that contains slashes cannot leave the
        // pictures folder; an empty extension becomes "jpg", e.g. "photo" gives "photo.jpg".
        String saveFileName = new File(fileNameWithoutExt + "." + (TextUtils.isEmpty(extension) ? "jpg" : extension)).getName();
        // 可能有同名文件，这个先不管，也可以算一下后面是否已有该文件
        return StorageUtils.getPicturesPath(true) + saveFileName;
    }

    /**
     * 保存到系统的相册中
     */
    public static void saveImage(Context context, String imgPath) {
        String fileNameWithoutExt = getFileNameWithoutExtension(imgPath);
        String extension = FileUtil.getFileExtension(imgPath);
        String newFilePath = buildSaveFileName(fileNameWithoutExt, extension);

        copyImageToGallery(context, imgPath, newFilePath);
    }

    public static void saveImageWithName(Context context, String imgPath, String name, String extension) {
        String newFilePath = buildSaveFileName(name, extension);
        copyImageToGallery(context, imgPath, newFilePath);
    }

    private static void copyImageToGallery(Context context, String imgPath, String newFilePath) {
        if (TextUtils.isEmpty(imgPath)) {
            ToastUtil.showToast(context, context.getString(R.string.picture_save_fail));
            return;
        }
        // An existing target is treated as already saved and shows the same "saved to" message
        // without copying again.
        if (new File(newFilePath).exists()) {
            ToastUtil.showToast(context, context.getString(R.string.picture_save_to));
            return;
        }
        // FileCopier.copyFile returns -1 on failure; only a successful copy is registered with the
        // media store.
        if (FileCopier.copyFile(imgPath, newFilePath) != -1) {
            try {
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); // TODO: 根据实际的文件类型确定
                values.put(MediaStore.Images.Media.DATA, newFilePath);
                // Adding a row with the file path lets gallery apps list the new image; any
                // exception here leads to the failure toast below.
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                ToastUtil.showToast(context, context.getString(R.string.picture_save_to));
                return;
            } catch (Exception e) {
            }
        }
        ToastUtil.showToast(context, context.getString(R.string.picture_save_fail));
    }

    /**
     * 判断是否为tiff格式的表情消息
     */
    public static boolean isTiffEmojiMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        // Only custom messages whose attachment is an EmojiMessage are checked; the suffix test
        // ignores case, so "TIFF" and "tiff" both match.
        if (message.getMsgType() == MsgTypeEnum.custom
                && (message.getAttachment() instanceof EmojiMessage)) {
            EmojiMessage emojiMessage = (EmojiMessage) message.getAttachment();
            if (null != emojiMessage.emoji) {
                EmojiInfo emojiInfo = emojiMessage.emoji;
                if (TextUtils.isEmpty(emojiInfo.getSuffix())) {
                    return false;
                }
                if (emojiInfo.getSuffix().toLowerCase().endsWith("tiff")) {
                    return true;
                }
            }
        }
        return false;
    }

    /* 构造 EmailAttachment */
    public static EmailAttachment buildEmailAttachment(String fileUrl, String fileName,
                                                       long fileSize) {
        EmailAttachment buildingAttachment = new EmailAttachment();
        buildingAttachment.setUrl(fileUrl);
        buildingAttachment.setDisplayName(fileName);
        buildingAttachment
                .setExtension(FileUtil.getFileExtension(fileName));
        buildingAttachment.setSize(fileSize);
        // The content type stays null when the extension has no mapping; an empty name still works
        // because getFileExtension returns "".
        buildingAttachment.setContentType(MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(FileUtil.getFileExtension(fileName).toLowerCase()));
        // The local path is the MD5 of the URL under the mail_attachment folder, so the same URL
        // always maps to the same local file.
        String subFile = StoragePaths.getSubDir("mail_attachment");
        buildingAttachment
                .setPath(subFile + File.separatorChar + Md5Utils.md5(fileUrl));
        return buildingAttachment;
    }

    public static final Uri getFileUri(String path) {
        File file = new File(path);
        Context context = UserSession.getContext();
        Uri uri;
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for this app, or getUriForFile will not resolve it.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.N)) {
            // 7.0以上文件URI已变更
            uri = GenericFileProvider
                    .getUriForFile(context, context.getPackageName()
                            + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static boolean isFileExpired(IMMessage message) {
        if (message == null)
            return false;

        // 这种不受发送方过期时间协议控制
        Map<String, Object> localExtension = message.getLocalExtension();
        // Only the presence of this local key matters, not its value; it marks the file as expired
        // whatever the sender's expiry data says.
        if (localExtension != null && localExtension.containsKey("fileDownloadTimeout")) {
            return true;
        }

        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null && remoteExtension.containsKey(JSONKey.FILE_EXPIRE)
                && remoteExtension.containsKey(JSONKey.FILE_CREATE_TIME)) {

            int exTime = (int) remoteExtension.get(JSONKey.FILE_EXPIRE);
            // An expiry value of 0 means the file never expires.
            if (exTime == 0)
                return false;

            long createTime;
            // The create time may arrive as a Long or in another form, in which case its text form
            // is parsed.
            if (remoteExtension.get(JSONKey.FILE_CREATE_TIME) instanceof Long) {
                createTime = (long) remoteExtension.get(JSONKey.FILE_CREATE_TIME);
            } else {
                createTime = NumberUtils.parseLong(String.valueOf(
                        remoteExtension.get(JSONKey.FILE_CREATE_TIME)));
            }

            return 2 == DateUtil.getExpireStatus(createTime, exTime);
        }

        return false;
    }

    public static boolean isExpired(long createTime, int exTime) {
        // Both 0 and -1 mean no expiry; -1 is also the default hasExpiredMergeMsg uses when the
        // key is missing.
        if (exTime == 0 || -1 == exTime) {
            return false;
        }
        return 2 == DateUtil.getExpireStatus(createTime, exTime);
    }

    /**
     * 暂时只检查合并转发消息
     */
    public static boolean hasExpiredMergedFile(IMMessage message) {
        // Only custom messages carrying merged messages are checked; every other message reports
        // no expired files.
        if (MsgTypeEnum.custom == message.getMsgType()
                && message.getAttachment() instanceof MergeMsgsMessage) {
            MergeMsgsMessage mergeMsgsMessage = (MergeMsgsMessage) message
                    .getAttachment();
            if (mergeMsgsMessage.mergeMsgs != null) {
                return hasExpiredMergeMsg(mergeMsgsMessage.mergeMsgs.getData());
            }
        }
        return false;
    }

    /**
     * 判断合并消息mergeMsg中是否包含已过期的附件
     */
    public static boolean hasExpiredMergeMsg(List<MergeMsg> list) {
        long createTime = 0;
        int exTime = -1;
        for (MergeMsg mergeMsg : list) {
            if (mergeMsg.getC() != null) {
                // Reset for each entry so values from an earlier entry never carry over.
                createTime = 0;
                exTime = -1;
                try {
                    // The value from getC is read as JSON text; if it fails to parse, the defaults
                    // 0 and -1 remain and isExpired reports that entry as not expired.
                    JSONObject jsonObject = new JSONObject(
                            String.valueOf(mergeMsg.getC()));
                    createTime = jsonObject
                            .optLong(JSONKey.FILE_CREATE_TIME, 0);
                    exTime = jsonObject.optInt(JSONKey.FILE_EXPIRE, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns at the first expired entry; entries whose getC is null are skipped.
                if (FileUtil.isExpired(createTime, exTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Map<String, Object> ensureRemoteExtension(IMMessage message) {
        if (null == message) {
            return null;
        }
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        // A new map is created when the message has none; this method never sets the map on the
        // message, so callers must apply the returned map themselves.
        if (null == remoteExtension) {
            remoteExtension = new HashMap<>();
        }

        // Both keys are written only when the create time is missing, replacing any expiry value
        // already present; a map that already has a create time is left unchanged.
        if (!remoteExtension.containsKey(JSONKey.FILE_CREATE_TIME)) {
            remoteExtension.put(JSONKey.FILE_CREATE_TIME, System.currentTimeMillis());
            remoteExtension.put(JSONKey.FILE_EXPIRE, NotifyIds.fileExpireDays);
        }
        return remoteExtension;
    }
}

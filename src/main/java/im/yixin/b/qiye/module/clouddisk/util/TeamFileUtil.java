/*
 * Classifies files by their lowercased extension, both for choosing an icon drawable and for image
 * or text checks, and trims file names to length limits. It also offers file-system helpers that
 * create, delete, copy and measure files and folders. Uri helpers split on whether the Uri string
 * starts with "content": those Uris go through the ContentResolver of UserSession.getContext() and
 * MediaStore columns, and any other Uri is treated as a plain path. The extension tables are
 * static and are filled once in the static initializer. Every lookup here reads them; nothing in
 * this class changes them afterwards.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TeamFileUtil {

    private static final String TAG = TeamFileUtil.class.getSimpleName();

    /**
     * Icon type codes. They are stored as values in drawableMap, and getFileIconResourceId
     * switches on them. Extensions that are absent from the map fall back to TYPE_DEFAULT.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_PIC = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;

    private static final int TYPE_CSV = 4;

    private static final int TYPE_RAR = 5;
    private static final int TYPE_7Z = 6;
    private static final int TYPE_ZIP = 7;

    private static final int TYPE_HTML = 8;
    private static final int TYPE_HTM = 9;
    private static final int TYPE_MHT = 10;

    private static final int TYPE_WORD = 11;
    private static final int TYPE_PPT = 12;
    private static final int TYPE_EXCEL = 13;
    private static final int TYPE_PDF = 14;
    private static final int TYPE_TXT = 15;

    private static final int TYPE_MP3 = 16;
    private static final int TYPE_MP4 = 17;

    /**
     * Maps a lowercase extension to a TYPE_ code. It is the only table getFileIconType consults,
     * so adding an icon for a new extension means adding an entry here and a matching switch case.
     */
    private static Map<String, Integer> drawableMap = new HashMap<>();

    /**
     * Extension sets used for category checks, separate from drawableMap. An extension can
     * therefore get an icon without passing the matching is* check. For example, "psd" maps to
     * TYPE_PIC, yet isImage("a.psd") is false because "psd" is not in imageSuffix.
     */
    private static Set<String> imageSuffix;
    private static Set<String> flashSuffix;
    private static Set<String> compressSuffix;
    private static Set<String> pageSuffix;
    private static Set<String> officeSuffix;
    private static Set<String> audioSuffix;
    private static Set<String> videoSuffix;

    static {
        // Set entries and map keys must be lowercase, because getSuffix lowercases the extension
        // before any lookup.
        imageSuffix = new HashSet<>();
        imageSuffix.add("jpg");
        imageSuffix.add("jpeg");
        imageSuffix.add("png");
        imageSuffix.add("bmp");
        imageSuffix.add("gif");

        drawableMap.put("jpg", TYPE_PIC);
        drawableMap.put("jpeg", TYPE_PIC);
        drawableMap.put("png", TYPE_PIC);
        drawableMap.put("bmp", TYPE_PIC);
        drawableMap.put("gif", TYPE_PIC);
        drawableMap.put("psd", TYPE_PIC);

        audioSuffix = new HashSet<>();
        audioSuffix.add("aac");
        audioSuffix.add("ogg");
        audioSuffix.add("wav");
        audioSuffix.add("flac");
        audioSuffix.add("m4a");
        audioSuffix.add("ape");
        audioSuffix.add("amr");
        audioSuffix.add("wma");
        audioSuffix.add("3gpp");

        drawableMap.put("aac", TYPE_AUDIO);
        drawableMap.put("ogg", TYPE_AUDIO);
        drawableMap.put("wav", TYPE_AUDIO);
        drawableMap.put("amr", TYPE_AUDIO);
        drawableMap.put("3gpp", TYPE_AUDIO);
        drawableMap.put("flac", TYPE_AUDIO);
        drawableMap.put("m4a", TYPE_AUDIO);
        drawableMap.put("ape", TYPE_AUDIO);
        drawableMap.put("wma", TYPE_AUDIO);

        videoSuffix = new HashSet<>();
        videoSuffix.add("rm");
        videoSuffix.add("rmvb");
        videoSuffix.add("avi");
        videoSuffix.add("mkv");
        videoSuffix.add("mpg");
        videoSuffix.add("mpeg");
        videoSuffix.add("wmv");
        videoSuffix.add("ts");
        videoSuffix.add("m4v");
        videoSuffix.add("3gp");

        drawableMap.put("rm", TYPE_VIDEO);
        drawableMap.put("rmvb", TYPE_VIDEO);
        drawableMap.put("avi", TYPE_VIDEO);
        drawableMap.put("mkv", TYPE_VIDEO);
        drawableMap.put("mpg", TYPE_VIDEO);
        drawableMap.put("mpeg", TYPE_VIDEO);
        drawableMap.put("wmv", TYPE_VIDEO);
        drawableMap.put("ts", TYPE_VIDEO);
        drawableMap.put("m4v", TYPE_VIDEO);
        drawableMap.put("3gp", TYPE_VIDEO);

        // mp3 and mp4 get their own type codes and icons rather than TYPE_AUDIO or TYPE_VIDEO, and
        // neither is added to audioSuffix or videoSuffix.
        drawableMap.put("mp3", TYPE_MP3);
        drawableMap.put("mp4", TYPE_MP4);

        flashSuffix = new HashSet<>(2);
        flashSuffix.add("swf");
        flashSuffix.add("flv");

        drawableMap.put("csv", TYPE_CSV);

        compressSuffix = new HashSet<>(3);
        compressSuffix.add("rar");
        compressSuffix.add("7z");
        compressSuffix.add("zip");

        drawableMap.put("rar", TYPE_RAR);
        drawableMap.put("7z", TYPE_7Z);
        drawableMap.put("zip", TYPE_ZIP);

        pageSuffix = new HashSet<>();
        pageSuffix.add("html");
        pageSuffix.add("htm");
        pageSuffix.add("mht");

        drawableMap.put("html", TYPE_HTML);
        drawableMap.put("htm", TYPE_HTM);
        drawableMap.put("mht", TYPE_MHT);

        officeSuffix = new HashSet<>();
        // officeSuffix holds only "txt", so isOfficeFile is true only for .txt names, while doc,
        // ppt, xls and pdf get icons through drawableMap alone.
        officeSuffix.add("txt");

        drawableMap.put("doc", TYPE_WORD);
        drawableMap.put("docx", TYPE_WORD);
        drawableMap.put("ppt", TYPE_PPT);
        drawableMap.put("pptx", TYPE_PPT);
        drawableMap.put("xls", TYPE_EXCEL);
        drawableMap.put("xlsx", TYPE_EXCEL);
        drawableMap.put("pdf", TYPE_PDF);
        drawableMap.put("txt", TYPE_TXT);
    }

    /**
     * Resolves the name's type with getFileIconType and maps it to a drawable. Unknown or missing
     * extensions reach TYPE_DEFAULT and get file_default. For example, "Report.DOCX" gives suffix
     * "docx", then TYPE_WORD, then file_word.
     */
    public static int getFileIconResourceId(String fileName) {
        int type = getFileIconType(fileName);
        switch (type) {
            case TYPE_DEFAULT:
                return R.drawable.file_default;
            case TYPE_PIC:
                return R.drawable.file_pic;
            case TYPE_AUDIO:
                return R.drawable.file_audio;
            case TYPE_VIDEO:
                return R.drawable.file_video;
            case TYPE_MP3:
                return R.drawable.file_mp3;
            case TYPE_MP4:
                return R.drawable.file_mp4;

            case TYPE_CSV:
                return R.drawable.file_csv;

            case TYPE_RAR:
                return R.drawable.file_rar;
            case TYPE_7Z:
                return R.drawable.file_7z;
            case TYPE_ZIP:
                return R.drawable.file_zip;

            case TYPE_HTML:
                return R.drawable.file_html;
            case TYPE_HTM:
                return R.drawable.file_htm;
            case TYPE_MHT:
                return R.drawable.file_mht;

            case TYPE_WORD:
                return R.drawable.file_word;
            case TYPE_PPT:
                return R.drawable.file_ppt;
            case TYPE_EXCEL:
                return R.drawable.file_excel;
            case TYPE_PDF:
                return R.drawable.file_pdf;
            case TYPE_TXT:
                return R.drawable.file_text;

            default:
                return R.drawable.file_default;
        }
    }

    /**
     * Uses the same type lookup as getFileIconResourceId, and for every type code it returns the
     * same drawable that getFileIconResourceId returns.
     */
    public static int getFileLargeIconResourceId(String fileName) {
        int type = getFileIconType(fileName);
        switch (type) {
            case TYPE_DEFAULT:
                return R.drawable.file_default;
            case TYPE_PIC:
                return R.drawable.file_pic;
            case TYPE_AUDIO:
                return R.drawable.file_audio;
            case TYPE_VIDEO:
                return R.drawable.file_video;
            case TYPE_MP3:
                return R.drawable.file_mp3;
            case TYPE_MP4:
                return R.drawable.file_mp4;

            case TYPE_CSV:
                return R.drawable.file_csv;

            case TYPE_RAR:
                return R.drawable.file_rar;
            case TYPE_7Z:
                return R.drawable.file_7z;
            case TYPE_ZIP:
                return R.drawable.file_zip;

            case TYPE_HTML:
                return R.drawable.file_html;
            case TYPE_HTM:
                return R.drawable.file_htm;
            case TYPE_MHT:
                return R.drawable.file_mht;

            case TYPE_WORD:
                return R.drawable.file_word;
            case TYPE_PPT:
                return R.drawable.file_ppt;
            case TYPE_EXCEL:
                return R.drawable.file_excel;
            case TYPE_PDF:
                return R.drawable.file_pdf;
            case TYPE_TXT:
                return R.drawable.file_text;

            default:
                return R.drawable.file_default;
        }
    }

    /**
     * Returns TYPE_DEFAULT (0) when the suffix is empty or not a key of drawableMap.
     */
    public static int getFileIconType(String fileName) {
        String suffix = getSuffix(fileName);
        Integer type = drawableMap.get(suffix);
        if (type != null) {
            return type;
        } else {
            return TYPE_DEFAULT;
        }
    }

    /**
     * Returns "" for a null or empty name, for a name with no dot, and for a name whose only dot
     * is the first character. For example, ".bashrc" gives "" because index 0 fails the index > 0
     * test. "a.tar.GZ" gives "gz", since only the text after the last dot is taken and it is
     * lowercased.
     */
    public static String getSuffix(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            String suffix = fileName.substring(index + 1);
            return suffix.toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Same split as getSuffix but keeps the original case. It has no empty check, so fileName must
     * be non-null.
     */
    public static String getOriginalSuffix(String fileName) {
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            return fileName.substring(index + 1);
        } else {
            return "";
        }
    }

    /**
     * Shortens only the part before the last dot to CloudDiskConstants.CONSTS.MAX_FILE_NAME_LENGTH
     * characters and reattaches the extension with its original case. Names without a usable dot
     * are returned unchanged, however long they are.
     */
    public static String getValidFileName(String fileName) {
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            String suffix = getOriginalSuffix(fileName);
            String realName = fileName.substring(0, index);
            //保持最大长度80
            if (realName.length() > CloudDiskConstants.CONSTS.MAX_FILE_NAME_LENGTH) {
                realName = realName.substring(0, CloudDiskConstants.CONSTS.MAX_FILE_NAME_LENGTH);
            }
            return realName + "." + suffix;
        } else {
            return fileName;
        }
    }

    /**
     * Drops characters from the end of the base name until the weighted width from getWordCount,
     * plus the dot and extension, is below 160. For "x.pdf" the extension costs 4, so the base may
     * weigh at most 155, which is 155 Latin-1 characters or 77 wider ones. An empty extension, as
     * in "name.", still costs 1 for the dot.
     */
    public static String getValidDownloadFileName(String fileName) {
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            String realName = fileName.substring(0, index);
            String suffix = getOriginalSuffix(fileName);
            int length = TextUtils.isEmpty(suffix) ? 1 : suffix.length() + 1;
            while (getWordCount(realName) + length >= 160) {
                realName = realName.substring(0, realName.length() - 1);
            }

            return realName + "." + suffix;
        } else {
            // With no usable dot, the whole name is trimmed until its weighted width is at most
            // 159.
            while (getWordCount(fileName) >= 160) {
                fileName = fileName.substring(0, fileName.length() - 1);
            }
            return fileName;
        }
    }

    /**
     * Weighs each char index: code points 0 to 255 count 1 and anything above counts 2. For
     * example, "ab中" gives 1 + 1 + 2 = 4.
     */
    public static int getWordCount(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            int codePoint = Character.codePointAt(s, i);
            if (codePoint >= 0 && codePoint <= 255)
                length++;
            else
                length += 2;
        }
        return length;
    }

    /**
     * Null or empty names return false before getSuffix is reached.
     */
    public static boolean isImage(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return imageSuffix.contains(getSuffix(fileName));
        }
        return false;
    }

    public static boolean isImage(Uri uri) {
        return isImage(getFileNameFromUri(uri));
    }

    /**
     * Unlike isImage there is no empty check here, but getSuffix already returns "" for empty
     * input, and "" is not in the set.
     */
    public static boolean isOfficeFile(String fileName) {
        return officeSuffix.contains(getSuffix(fileName));
    }

    public static boolean isOfficeFile(Uri uri) {
        return isOfficeFile(getFileNameFromUri(uri));
    }

    /**
     * getSuffix has already lowercased the extension, so the extra toLowerCase does not change the
     * result.
     */
    public static boolean isTxtFile(String fileName) {
        return TextUtils.equals(getSuffix(fileName).toLowerCase(), "txt");
    }

    public static boolean isGifFile(String fileName) {
        return TextUtils.equals(getSuffix(fileName).toLowerCase(), "gif");
    }

    /**
     * If the parent path exists as a plain file, it is deleted so that mkdirs can put a directory
     * in its place. A missing parent is simply created. The final call returns false when the
     * target file already exists.
     */
    public static boolean createNewFile(File file) throws IOException {
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.isDirectory()) {
            parentDir.delete();
            parentDir.mkdirs();
        }
        return file.createNewFile();
    }

    /**
     * Deletes the file, then deletes its parent directory if that directory is now empty. Only one
     * level is removed; grandparents are left alone even if they become empty.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        File parentFile = file.getParentFile();

        if (deleteFile(file)) {
            String[] files = parentFile.list();
            if (files != null && files.length == 0) {
                return deleteFile(parentFile);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Renames the file to its path plus the current millisecond time, then deletes the renamed
     * entry, so the original path is vacated before the delete. If the rename fails, the delete
     * finds nothing at the new path and the method returns false. A path that does not exist
     * counts as success.
     */
    public static boolean deleteFile(File file) {
        if (file.exists()) {
            File recycleFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(recycleFile);
            return recycleFile.delete();
        }
        return true;
    }

    /**
     * Removes only the direct children and then the folder itself. File.delete does not remove a
     * child directory that still has entries, and when such a child remains the final delete of
     * the folder also fails. Nothing is reported back to the caller.
     */
    public static void deleteDirFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.exists()) { // 判断是否存在
                        f.delete();
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteDirectory(String delDir) {
        return deleteDirectory(new File(delDir));
    }

    /**
     * Deletes depth-first: all children are removed through the recursive call before the folder
     * itself. For a plain file listFiles returns null, so it goes straight to deleteFile. The
     * result reflects only the top-level delete; failures on children are not propagated.
     */
    public static boolean deleteDirectory(File delDir) {
        if (delDir.exists()) {
            File[] files = delDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteDirectory(files[i]);
                }
            }
        }
        return deleteFile(delDir);
    }

    public static boolean exist(String path) {
        return new File(path).exists();
    }

    /**
     * For content Uris, existence is tested by opening a read-only descriptor and closing it at
     * once; only a FileNotFoundException counts as absent. Other Uris are checked through their
     * path component.
     */
    public static boolean exist(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (uri.toString().startsWith("content")) {
            ContentResolver contentResolver = UserSession.getContext().getContentResolver();
            try {
                ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r");
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                    }
                }
                return true;
            } catch (FileNotFoundException e) {
                return false;
            }
        } else {
            return exist(uri.getPath());
        }
    }

    /**
     * Wraps the path in a file Uri so that both overloads share one copy routine.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        copyFile(Uri.fromFile(new File(oldPath)), newPath);
    }

    /**
     * Returns silently when the target path equals the source Uri's path or when the source does
     * not exist. Otherwise it opens the source first as a ParcelFileDescriptor. If that throws
     * FileNotFoundException, it falls back to a FileInputStream on the Uri's path.
     * FileOutputStream truncates an existing target, so the copy overwrites it.
     */
    public static void copyFile(Uri oldUri, String newPath) throws IOException {
        if (newPath.equals(oldUri.getPath())) {
            LogUtil.logInfo(TAG, "try to copy same file.");
            return;
        }
        if (!exist(oldUri)) {
            LogUtil.logInfo(TAG, "copy file not exist.");
            return;
        }
        FileInputStream inStream = null;
        FileInputStream sourceStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        ParcelFileDescriptor pfd = null;
        FileDescriptor fd = null;
        try {
            pfd = getParcelFileDescriptorFromUri(oldUri); // 获取该文件的ParcelFileDescriptor对象
            fd = pfd.getFileDescriptor();
        } catch (FileNotFoundException e) {
            // 获取文件路径
            String path = oldUri.getPath();
            // 通过该路径获取到该文件的File对象
            File file = new File(path);
            if (file.exists()) {
                try {
                    // 获取到文件输入流
                    sourceStream = new FileInputStream(file);
                    fd = sourceStream.getFD();
                } catch (IOException ioException) {
                    LogUtil.logWarnMessage("ImageUtils.getBitmapFromFileDescriptor", "exceptions occur when closing pfd, e=" + ioException.toString());
                }
            }
        }
        try {
            // fd is still null only when both ways of opening the source failed, so the copy stops
            // with an IOException instead of writing an empty target.
            if (fd == null) {
                throw new IOException("copy source cannot be opened.");
            }
            // 文件输入流，文件输出流
            inStream = new FileInputStream(fd);
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                createNewFile(newFile);
            }
            outStream = new FileOutputStream(newFile);
            // 获取文件的通道
            inChannel = inStream.getChannel();
            // 获取输出流的通道
            outChannel = outStream.getChannel();
            // Copies in chunks of 1024 bytes. After each read, flip limits the buffer to the bytes
            // just read so that write sends only those bytes, and clear then resets the buffer for
            // the next read.
            ByteBuffer buff = ByteBuffer.allocate(1024);
            // 读取到buff
            while (inChannel.read(buff) != -1) {
                buff.flip();
                // write写到outChannel
                outChannel.write(buff);
                buff.clear();
            }
        } finally {
            // Every channel, stream and descriptor is closed on both the success path and the
            // failure path. Exceptions thrown while closing are ignored so they cannot hide an
            // exception from the copy itself.
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
            if (sourceStream != null) {
                try {
                    sourceStream.close();
                } catch (IOException e) {
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * For content Uris, reads the MediaStore SIZE column and returns 0 when the cursor has no
     * rows. getColumnIndexOrThrow throws IllegalArgumentException if the provider does not supply
     * that column. Other Uris use their path, or the whole Uri string when the path is empty.
     */
    public static long getFileSize(Uri uri) {
        if (uri.toString().startsWith("content")) {
            ContentResolver contentResolver = UserSession.getContext().getContentResolver();
            String[] sizeProjection = new String[]{MediaStore.MediaColumns.SIZE};
            Cursor sizeCursor = null;
            long size = 0;
            try {
                sizeCursor = contentResolver.query(uri, sizeProjection, null, null, null);
                int sizeColumn = sizeCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                if (sizeCursor.moveToFirst()) {
                    size = sizeCursor.getLong(sizeColumn);
                }
            } finally {
                if (sizeCursor != null) {
                    sizeCursor.close();
                }
            }
            return size;
        } else {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = uri.toString();
            }
            return getFileSize(path);
        }
    }

    /**
     * Returns 0 both for an empty path and for a missing file, so a result of 0 does not show
     * which case occurred.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null)
            return 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                // 如果下面还有文件
                if (f.isDirectory()) {
                    size = size + getFolderSize(f);
                } else {
                    size = size + f.length();
                }
            }
        }

        return size;
    }

    /**
     * Any exception is printed and ends as a size of 0 rather than reaching the caller.
     */
    public static long countFileSize(String path) {
        long size = 0;
        try {
            File file = new File(path);
            size = countFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns a plain file's length directly and sums directories recursively. Any exception along
     * the way, including one from iterating a directory listing that could not be read, makes this
     * call return 0.
     */
    public static long countFileSize(File target) {
        try {
            if (!target.exists()) {
                return 0;
            }
            long size = 0;
            if (!target.isDirectory()) {
                size += target.length();
                return size;
            }
            File[] files = target.listFiles();
            for (File temp : files) {
                size += countFileSize(temp);
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * For content Uris, reads the MediaStore DATE_MODIFIED column, which is in seconds since the
     * epoch, and returns 0 when there is no row. Other Uris use File.lastModified, which is in
     * milliseconds. Callers comparing results from both branches must convert units.
     */
    public static long getFileModifiedTime(Uri uri) {
        if (uri.toString().startsWith("content")) {
            ContentResolver contentResolver = UserSession.getContext().getContentResolver();
            String[] modifiedProjection = new String[]{MediaStore.MediaColumns.DATE_MODIFIED};
            Cursor modifiedCursor = null;
            long timeModified = 0;
            try {
                modifiedCursor = contentResolver.query(uri, modifiedProjection, null, null, null);
                int modifiedColumn = modifiedCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
                if (modifiedCursor.moveToFirst()) {
                    timeModified = modifiedCursor.getLong(modifiedColumn);
                }
            } finally {
                if (modifiedCursor != null) {
                    modifiedCursor.close();
                }
            }
            return timeModified;
        } else {
            File file = new File(uri.getPath());
            return file.lastModified();
        }
    }

    public static long getFileModifiedTime(String path) {
        File file = new File(path);
        return file.lastModified();
    }

    /**
     * For content Uris, returns the DISPLAY_NAME column. When the query yields no row, or the Uri
     * is not a content Uri, it takes the text after the last slash of the decoded Uri string. The
     * cursor is closed in finally, even on the early return.
     */
    public static String getFileNameFromUri(Uri uri) {
        if (uri.toString().startsWith("content")) {
            ContentResolver contentResolver = UserSession.getContext().getContentResolver();
            String[] nameProjection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME};
            Cursor nameCursor = null;
            try {
                nameCursor = contentResolver.query(uri, nameProjection, null, null, null);
                int nameColumn = nameCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                if (nameCursor.moveToFirst()) {
                    return nameCursor.getString(nameColumn);
                } else {
                    return getFileNameFromUrl(uri.toString());
                }
            } finally {
                if (nameCursor != null) {
                    nameCursor.close();
                }
            }
        } else {
            return getFileNameFromUrl(uri.toString());
        }
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = URLDecoder.decode(url);
        int index = url.lastIndexOf("/");
        if (index >= 0) {
            return url.substring(index + 1);
        } else {
            return "";
        }
    }

    public static String getFilePathFromUri(Uri uri) {
        if (uri.toString().startsWith("content")) {
            ContentResolver contentResolver = UserSession.getContext().getContentResolver();
            String[] pathProjection = new String[]{MediaStore.MediaColumns.DATA};
            Cursor pathCursor = null;
            try {
                pathCursor = contentResolver.query(uri, pathProjection, null, null, null);
                int pathColumn = pathCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                if (pathCursor.moveToFirst()) {
                    return pathCursor.getString(pathColumn);
                } else {
                    return getFilePathFromUrl(uri.toString());
                }
            } finally {
                if (pathCursor != null) {
                    pathCursor.close();
                }
            }
        } else {
            return getFilePathFromUrl(uri.toString());
        }
    }

    private static String getFilePathFromUrl(String url) {
        String filePath = null;
        if (!TextUtils.isEmpty(url) && url.startsWith("file://")) {
            filePath = URLDecoder.decode(url).replaceAll("^file://", "");
        }
        return filePath;
    }

    /**
     * Opens the Uri read-only through the session context's ContentResolver. The caller owns the
     * returned descriptor and must close it, as copyFile does in its finally block.
     */
    public static ParcelFileDescriptor getParcelFileDescriptorFromUri(Uri uri) throws FileNotFoundException {
        ContentResolver resolver = UserSession.getContext().getContentResolver(); // 获取ContentResolver对象
        return resolver.openFileDescriptor(uri, "r");
    }
}

/*
 * Static file utilities built on java.io, with Android's TextUtils for empty-path checks. The
 * checks and writers answer a null or empty path with false, null, -1 or a silent return rather
 * than an exception. getFile does no such check. copyFile and saveBitmap both open their output
 * through getFile, so missing parent folders are made first, and both close their streams in
 * finally through close, which swallows IOException.
 */
package im.yixin.qiye.common.file;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: existence checks, creating, copying, deleting files and saving bitmaps.
 */
public final class FileCopier {

    private FileCopier() {
    }

    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * A file is available when it exists and holds data.
     */
    public static boolean isAvailable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An existing but empty file counts as unavailable, so a file just made by createFile,
        // which has length 0, returns false here.
        return file.exists() && file.length() > 0;
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // delete() also removes an empty directory at this path; its result is not passed back
            // to the caller.
            file.delete();
        }
    }

    /**
     * Creates the file and its parent folders.
     *
     * @return the file, or null when it could not be created
     */
    public static File createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs() is not checked. If the folders could not be made,
            // createNewFile below throws IOException and the method returns null.
            parent.mkdirs();
        }
        try {
            // An existing file is returned as is, not truncated. createNewFile returns false only
            // when the path came to exist meanwhile, and that case gives null.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * The file for the path, with its parent folders made so it can be written.
     */
    public static File getFile(String path) {
        // Requires a non-null path, because File throws NullPointerException on null.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Copies a file.
     *
     * @return the number of bytes copied, or -1 when the copy failed
     */
    public static long copyFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return -1;
        }
        File source = new File(from);
        if (!source.exists()) {
            return -1;
        }
        // Opening an output stream on the source would truncate it, so copying onto the same
        // absolute path returns the length without touching the file; for example, a 4096-byte
        // file gives 4096.
        if (source.getAbsolutePath().equals(new File(to).getAbsolutePath())) {
            return source.length();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // getFile makes the target's folders, and FileOutputStream empties an existing target
            // before writing.
            out = new FileOutputStream(getFile(to));
            // Each read's count is added to total; for example, reads of 8192, 8192 and 3616 bytes
            // write and return 20000.
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
            return total;
        } catch (IOException e) {
            // The target may already exist with partial content at this point; only the -1 reports
            // the failure.
            return -1;
        } finally {
            // Both streams close on success and on failure; close skips a null left by a failed
            // open.
            close(in);
            close(out);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(getFile(path));
            // Quality 100 is the highest setting, and PNG ignores it. The compress result, not
            // flush, decides the return value.
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Close errors are swallowed so they never replace the calling method's own result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

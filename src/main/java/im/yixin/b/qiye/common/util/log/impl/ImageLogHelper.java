/*
 * Writes each log line to logcat at once and, once init has set logFile, queues an append of the
 * same line to a file on one background thread. Callers share only the volatile logFile, so lines
 * logged while it is still null never reach the file. The queue keeps file lines in call order and
 * keeps disk work off the calling thread.
 */
package im.yixin.b.qiye.common.util.log.impl;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log: each line goes to logcat and, once init has named a folder, is appended to
 * app.log in that folder (on a background thread).
 */
public final class ImageLogHelper {

    private static final String FILE_NAME = "app.log";

    /**
     * Null until init; volatile so a file set on one thread is seen by loggers on others.
     */
    private static volatile File logFile;

    /**
     * One thread, so queued appends run one at a time in submission order and lines never
     * interleave.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    private ImageLogHelper() {
    }

    /**
     * An empty dir leaves any earlier file in place; a later call with another dir sends later
     * lines to that folder.
     */
    public static void init(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        logFile = new File(folder, FILE_NAME);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
        write("V", tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg, null);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg, null);
    }

    /**
     * Goes to logcat at debug level but is marked T in the file.
     */
    public static void trace(String tag, String msg) {
        Log.d(tag, msg);
        write("T", tag, msg, null);
    }

    public static void warnMessage(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable th) {
        Log.w(tag, msg, th);
        write("W", tag, msg, th);
    }

    public static void error(String tag, String msg, Throwable th) {
        Log.e(tag, msg, th);
        write("E", tag, msg, th);
    }

    private static void write(final String level, final String tag, final String msg, final Throwable th) {
        // Read once, so a concurrent init cannot switch files between the null check and the
        // queued write.
        final File file = logFile;
        if (file == null) {
            return;
        }
        // Taken now, so the stamp is the call time rather than the time the queued task runs.
        final long time = System.currentTimeMillis();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                FileWriter out = null;
                try {
                    // Opened in append mode and closed after each line; an IOException drops that
                    // line only.
                    out = new FileWriter(file, true);
                    out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                            + " " + level + "/" + tag + ": " + msg + "\n");
                    if (th != null) {
                        out.write(Log.getStackTraceString(th) + "\n");
                    }
                } catch (IOException e) {
                    // the log is best effort
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }
}

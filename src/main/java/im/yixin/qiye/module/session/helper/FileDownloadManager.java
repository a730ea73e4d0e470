/*
 * A single process-wide instance holds the shared download state. That state is the active tasks
 * keyed by url, the uuids of messages being downloaded, the progress and completion listeners, and
 * a main-looper Handler. DownloadRunnable updates this state as it runs. ProgressRunnable,
 * CompleteRunnable and FailureRunnable are posted through mainHandler, so listener calls happen on
 * the main thread.
 */
package im.yixin.qiye.module.session.helper;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileDownloadManager {

    private static FileDownloadManager instance;

    public Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

    public List<ProgressListener> progressListeners = new ArrayList<>();

    public List<DownloadListener> completeListeners = new ArrayList<>();

    public Set<String> downloadingUuids = new HashSet<>();

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread, whichever
     * thread posts it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    private FileDownloadManager() {
    }


    public interface ProgressListener {
        void onProgress(IMMessage message, long current, long total);
    }

    public interface DownloadListener {
        void onFailure();

        void onSuccess(IMMessage message);
    }

    public final class DownloadTask {
        /**
         * Set by callers to stop a download. DownloadRunnable and ProgressRunnable read it from
         * different threads.
         */
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public AtomicBoolean downloading = new AtomicBoolean(false);
        /**
         * A percentage from 0 to 100. DownloadRunnable writes it only when the content length is
         * known.
         */
        public int progress = 0;
        public IMMessage message;

        public DownloadTask(IMMessage message) {
            this.message = message;
        }

    }
}

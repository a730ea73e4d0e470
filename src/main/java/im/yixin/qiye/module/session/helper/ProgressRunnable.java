/*
 * Delivers one progress update on the main thread. It passes the task's message, the bytes
 * downloaded so far and the total length to each progress listener. Once the task is cancelled, it
 * stops calling them. total is -1 when the server gave no length.
 */
package im.yixin.qiye.module.session.helper;

final class ProgressRunnable implements Runnable {

    final FileDownloadManager manager;
    final FileDownloadManager.DownloadTask task;
    final String url;
    final long downloaded;
    final long total;

    ProgressRunnable(FileDownloadManager manager, FileDownloadManager.DownloadTask task, String url, long downloaded, long total) {
        this.manager = manager;
        this.task = task;
        this.url = url;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public final void run() {
        for (FileDownloadManager.ProgressListener listener : manager.progressListeners) {
            // The flag is read once per listener, so a cancel set from another thread partway
            // through skips the remaining listeners.
            if (!task.cancelled.get()) {
                listener.onProgress(task.message, downloaded, total);
            }
        }
    }
}

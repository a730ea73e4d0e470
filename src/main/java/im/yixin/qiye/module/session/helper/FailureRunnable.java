/*
 * Runs when a download fails: it removes the url's task from the manager and calls onFailure on
 * every completion listener.
 */
package im.yixin.qiye.module.session.helper;

final class FailureRunnable implements Runnable {

    final FileDownloadManager manager;
    final String url;
    final FileDownloadManager.DownloadTask task;
    final Exception error;

    FailureRunnable(FileDownloadManager manager, String url, FileDownloadManager.DownloadTask task, Exception error) {
        this.manager = manager;
        this.url = url;
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        manager.downloadTasks.remove(url);

        for (FileDownloadManager.DownloadListener listener : manager.completeListeners) {
            listener.onFailure();
        }
    }
}

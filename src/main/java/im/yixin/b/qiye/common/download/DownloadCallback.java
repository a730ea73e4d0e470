/*
 * Callback for Downloader: onStart runs on the caller's thread, onSuccess and onFailed on the main
 * thread.
 */
package im.yixin.b.qiye.common.download;

/**
 * 下载任务的回调
 */
public interface DownloadCallback<T> {
    void onStart(T downloadModel);

    void onSuccess(T downloadModel);

    void onFailed(String error);
}

package im.yixin.b.qiye.module.upgrade.download;

/**
 * Callbacks for DownFileTask, which calls them on the HTTP client's callback thread.
 */
public interface DownFileListener {
    void onStartDownload();
    /**
     * percent is the percentage of the declared file size.
     */
    void onDownloading(int percent,float currentMb,float totalMb);
    void onDownloaded();
    void  onError(DownException exception);
}

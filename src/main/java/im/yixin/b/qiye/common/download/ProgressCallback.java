package im.yixin.b.qiye.common.download;

/**
 * 下载进度的回调
 */
public interface ProgressCallback<T> {
}

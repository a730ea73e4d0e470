package im.yixin.b.qiye.module.upgrade.listener;

/**
 * 带进度的监听
 */
public interface ProgressListener {

    /**
     *
     * @param bytesRead  已读取的字节数
     * @param contentLength 整个响应体的字节数
     * @param done 是读取结束
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}

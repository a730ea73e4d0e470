package im.yixin.b.qiye.common.download;

/**
 * 可控制的任务
 */
public interface TaskController<T> {
    /**
     * 启动任务
     */
    void start();

    /**
     * 取消任务
     */
    void cancel();

    /**
     * 释放任务
     */
    void release();
}

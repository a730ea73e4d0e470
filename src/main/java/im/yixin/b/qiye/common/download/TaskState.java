package im.yixin.b.qiye.common.download;

/**
 * 任务的状态
 */
public enum TaskState {
    /**
     * 开始
     */
    TASK_START,
    /**
     * 进行中
     */
    TASK_RUNNING,
    /**
     * 完成
     */
    TASK_COMPLETE,
    /**
     * 失败
     */
    TASK_FAILED

}

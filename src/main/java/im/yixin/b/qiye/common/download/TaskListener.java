/*
 * Receives a task state plus state-specific arguments, such as failure codes.
 */
package im.yixin.b.qiye.common.download;

/**
 * 任务状态监听
 */
public interface TaskListener {
    void onEvent(TaskState state, Object... args);
}

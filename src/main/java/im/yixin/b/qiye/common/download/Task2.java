/*
 * Base for tasks; each construction draws a fresh id from TokenGenerator.
 */
package im.yixin.b.qiye.common.download;

/**
 * 任务对象
 */
public abstract class Task2<T> {
    protected boolean running = false;

    protected String taskId;

    public Task2() {
        this.taskId = TokenGenerator.next();
    }
}

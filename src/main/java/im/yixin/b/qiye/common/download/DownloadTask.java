/*
 * Wraps a TaskController and relays its events: onEvent records the latest state and forwards it
 * to an optional listener. start launches the controller only when no state, or only TASK_START,
 * has been recorded.
 */
package im.yixin.b.qiye.common.download;

public final class DownloadTask implements TaskListener {

    private String path;
    public TaskState state;
    public TaskController processor;
    public TaskListener listener;

    public DownloadTask(String path, TaskController controller) {
        this.path = path;
        processor = controller;
    }

    public final void start() {
        if (state == null || state == TaskState.TASK_START) {
            state = TaskState.TASK_START;
            processor.start();
        }
    }

    @Override
    public final void onEvent(TaskState state, Object... args) {
        this.state = state;
        if (listener != null) {
            listener.onEvent(state, args);
        }
    }
}

/*
 * Delivers one task-state event on the main thread. It reads the uploader's listener only when it
 * runs, so a listener set before then still receives the event.
 */
package im.yixin.b.qiye.common.download;

final class EventRunnable implements Runnable {
    final AttachmentUploader uploader;
    final TaskState state;
    final Object[] args;

    EventRunnable(AttachmentUploader uploader, TaskState state, Object... args) {
        this.uploader = uploader;
        this.state = state;
        this.args = args;
    }

    @Override
    public void run() {
        if (uploader.listener != null) {
            uploader.listener.onEvent(state, args);
        }
    }
}

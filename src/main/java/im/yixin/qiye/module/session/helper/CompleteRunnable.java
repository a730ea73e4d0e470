/*
 * Runs when a download finishes. DownloadRunnable posts it to the manager's main-looper handler.
 * It removes the url's task from the manager and sets a downloaded flag in the message's local
 * extension. It saves that change through the message service and then reports success to every
 * completion listener.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

final class CompleteRunnable implements Runnable {

    final FileDownloadManager manager;
    final String url;
    final FileDownloadManager.DownloadTask task;

    CompleteRunnable(FileDownloadManager manager, String url, FileDownloadManager.DownloadTask task) {
        this.manager = manager;
        this.url = url;
        this.task = task;
    }

    @Override
    public final void run() {
        // Removes the finished entry by url, so downloadTasks only holds downloads that have not
        // yet ended.
        manager.downloadTasks.remove(url);

        IMMessage message = task.message;
        if (message != null) {
            // Copies the existing local extension into a new map, so earlier keys such as the draft
            // marker are kept.
            Map<String, Object> localExtension = new HashMap<>();
            if (message.getLocalExtension() != null) {
                localExtension.putAll(message.getLocalExtension());
            }
            // Adds the flag to the copied map, then writes the map back and saves the whole
            // message through the service.
            localExtension.put("origin_has_download", true);
            message.setLocalExtension(localExtension);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
        }

        // Listeners run even when the task has no message, and they receive null in that case.
        for (FileDownloadManager.DownloadListener listener : manager.completeListeners) {
            listener.onSuccess(task.message);
        }
    }
}

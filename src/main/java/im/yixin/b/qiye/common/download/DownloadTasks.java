/*
 * Static registry of attachment download tasks keyed by local path. getOrCreate reuses a task for
 * the same path or wires a new processor to a new DownloadTask. The task listens to the
 * processor's events.
 */
package im.yixin.b.qiye.common.download;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadTasks {

    /**
     * Keyed by attachment.getPath(), so two attachments with one local path share a task.
     */
    private static Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * 取消下载
     */
    public static void cancelTask(EmailAttachment attachment) {
        String path = attachment.getPath();
        DownloadTask task = tasks.remove(path);
        if (task != null) {
            task.processor.cancel();
            // Marking it failed matters to any caller that still holds the removed task, because
            // its start will no longer relaunch it.
            task.state = TaskState.TASK_FAILED;
        }
    }

    /**
     * 如果下载任务不存在，则新建下载任务并返回；如果已存在，则返回该下载任务实体
     */
    public static DownloadTask getOrCreate(EmailAttachment attachment) {

        DownloadTask task = tasks.get(attachment.getPath());

        if (task == null) {
            AttachmentRequest request = new AttachmentRequest(attachment);
            AttachmentDownloadProcessor processor = new AttachmentDownloadProcessor(request);
            task = new DownloadTask(attachment.getPath(), processor);
            // Events then flow processor, task, task.listener; without this link the task's state
            // would never change.
            processor.listener = task;
            tasks.put(attachment.getPath(), task);
        }

        return task;
    }

    /**
     * 创建上传任务
     */
    public static DownloadTask createUploadTask(EmailAttachment attachment) {
        // Upload tasks are not put in the map, so cancelTask and removeFinished never touch them.
        AttachmentTask attachmentTask = new AttachmentTask(attachment);
        AttachmentUploader uploader = new AttachmentUploader(attachmentTask);
        DownloadTask task = new DownloadTask(attachment.getPath(), uploader);
        uploader.listener = task;

        return task;
    }

    public static void removeTask(EmailAttachment attachment) {
        String path = attachment.getPath();
        if (path != null) {
            tasks.remove(path);
        }
    }

    public static void removeFinished() {
        if (tasks.size() == 0) {
            return;
        }
        for (Iterator<Map.Entry<String, DownloadTask>> iterator = tasks.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, DownloadTask> entry = iterator.next();
            DownloadTask task = entry.getValue();

            // Removes tasks in every state except TASK_RUNNING, including null for never-started
            // tasks and TASK_START.
            if (task.state != TaskState.TASK_RUNNING) {
                iterator.remove();
            }
        }
    }
}

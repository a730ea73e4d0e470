package im.yixin.b.qiye.module.todo.data.source;

import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.todo.ui.TaskDetailActivity;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskNotificationMsg;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells the user of to-do pushes that ask for it: a change to the user's tasks, and the reminder
 * of a task whose alarm time came.
 */
public class AlarmManager {

    private static final AlarmManager INSTANCE = new AlarmManager();

    private static final int MSG_NOTIFY_ID = 0x70d0;

    private final Set<Integer> shown = new HashSet<>();

    public static AlarmManager getInstance() {
        return INSTANCE;
    }

    /**
     * A task push with a non-zero action: one notification says the to-dos changed.
     */
    public synchronized void addMsgAlarm(TaskMsg msg) {
        Context context = UserSession.getContext();
        show(MSG_NOTIFY_ID, builder(context).setContentText("您的待办有更新"));
    }

    /**
     * A task's reminder: a notification per task, opening the task.
     */
    public synchronized void addTaskAlarm(TaskNotificationMsg msg) {
        Context context = UserSession.getContext();
        long taskId = msg.getTaskId();
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("task", taskId);
        intent.putExtra("from_notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int notifyId = (int) (taskId ^ (taskId >>> 32));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        show(notifyId, builder(context).setContentText(msg.getContent()).setContentIntent(pendingIntent));
    }

    /**
     * At logout every to-do notification goes.
     */
    public synchronized void clear() {
        for (Integer id : shown) {
            NotificationHelper.cancelById(id);
        }
        shown.clear();
    }

    private NotificationCompat.Builder builder(Context context) {
        return new NotificationCompat.Builder(context, NotifyChannel.TODO.id)
                .setSmallIcon(NimKit.getNotificationIcon())
                .setContentTitle("待办提醒")
                .setAutoCancel(true);
    }

    private void show(int id, NotificationCompat.Builder builder) {
        NotificationHelper.showNotification(id, builder);
        shown.add(id);
    }
}

/*
 * Wraps the system NotificationManager. It registers one channel per NotifyChannel entry, posts
 * and cancels notifications, and builds PendingIntents that open a screen on top of MainActivity.
 * On Android O and later a channel is created only when missing. showNotification repeats that
 * check for the channel named by each notification before posting, so a missing channel is created
 * first. Every call takes its context from UserSession.
 */
package im.yixin.b.qiye.nim;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.concurrent.atomic.AtomicInteger;

import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.main.activity.MainActivity;

/**
 * Notification 工具类
 * <p/>
 * - 初始化 {@link #init()}<br/>
 * - 发送通知 {@link #showNotification(int, NotificationCompat.Builder)}<br/>
 * - 取消通知 {@link #cancelById(int)}, {@link #cancelAll()}<br/>
 */
public class NotificationHelper {

    /**
     * Each PendingIntent takes a fresh request code from this counter, starting at 1000. Because
     * the codes differ, FLAG_CANCEL_CURRENT on one call does not cancel intents built earlier for
     * other notifications.
     */
    private static final AtomicInteger sRequestCode = new AtomicInteger(1000);

    /**
     * 初始化
     * 通知渠道等
     */
    public static final void init() {
        // Registers every entry up front. On Android O and later a notification posted to a
        // channel that does not exist is not shown.
        NotifyChannel[] values = NotifyChannel.values();
        for (NotifyChannel channel : values) {
            createNotificationChannel(channel);
        }
    }

    private static void createNotificationChannel(NotifyChannel channel) {
        // Does nothing below Android O, or for a null channel, which is what getById returns for
        // an unknown id.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.O) && channel != null) {
            NotificationManager notificationManager = (NotificationManager) UserSession.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel.id);
            // Creates the channel only when its id is absent, so an existing channel keeps
            // whatever settings the user has changed.
            if (notificationChannel == null) {
                notificationChannel = buildMessageChannel(channel);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel buildMessageChannel(NotifyChannel channel) {
        // Importance, vibration and badge take effect only when the channel is first created;
        // Android keeps an existing channel's importance as is.
        NotificationChannel pushChannel = new NotificationChannel(channel.id,
                channel.name,
                NotificationManager.IMPORTANCE_HIGH);
        pushChannel.setDescription(channel.desc);
        pushChannel.enableVibration(true);
        pushChannel.setShowBadge(true);
        return pushChannel;
    }

    public static void showNotification(int notifyId, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) UserSession.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = builder.build();
        // Runs before notify so the channel named in the builder exists. A channel id matching no
        // enum entry maps to null, and no channel is created for it.
        checkNotification(notify);
        notificationManager.notify(notifyId, notify);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void checkNotification(Notification notify) {
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.O)) {
            NotifyChannel channel = NotifyChannel.getById(notify.getChannelId());
            createNotificationChannel(channel);
        }
    }

    public static void cancelById(int notifyId) {
        NotificationManager notificationManager = (NotificationManager) UserSession.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    public static void cancelAll() {
        NotificationManager notificationManager = (NotificationManager) UserSession.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 生成 PendingIntent
     */
    public static PendingIntent getPendingIntent(Class pendingClass, Bundle extras) {
        Context context = UserSession.getContext();

        Intent intent = new Intent(context, pendingClass);
        if (extras != null)
            intent.putExtras(extras);
        // MainActivity is placed beneath the target on the back stack, so pressing back from the
        // opened screen returns to the main screen.
        Intent main_intent = new Intent(context, MainActivity.class);
        main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(main_intent);
        taskStackBuilder.addNextIntent(intent);

        // Each call uses a new request code, for example 1000 on the first call and 1001 on the
        // next, so every notification keeps its own extras.
        PendingIntent
                pendingIntent =
                taskStackBuilder.getPendingIntent(sRequestCode.getAndIncrement(), PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }
}

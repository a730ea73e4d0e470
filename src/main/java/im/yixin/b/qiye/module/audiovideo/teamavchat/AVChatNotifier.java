/*
 * Shows and removes a single ongoing notification for an audio/video call. The fixed id 111 is
 * used both with the NotificationManager and as the key in AudioVideoManager's notification map,
 * so the two change together. Callers must assign notificationManager before updateNotification
 * does anything, and contentText before the first visible update. The notification is built once
 * and cached, so later visible calls re-post the same object without rebuilding it.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;
import im.yixin.qiye.R;

/**
 * 音视频通话通知栏
 */

public final class AVChatNotifier {
    public Context context;

    public String title;

    /**
     * Formatted into the body and ticker text; it is read only when the notification is first
     * built.
     */
    public String contentText;

    private Notification notification;

    public AVChatNotifier(Context context) {
        this.context = context;
    }

    /**
     * While null, updateNotification returns at once; it is assigned by the caller after
     * construction.
     */
    public NotificationManager notificationManager;

    public final void updateNotification(boolean visible) {
        if (notificationManager == null) {
            return;
        }

        if (!visible) {
            // Cancels the notification and drops it from the map. The cached Notification is kept
            // and is posted again on the next visible call.
            notificationManager.cancel(111);
            AudioVideoManager.getNotificationMap().remove(111);
            return;
        }

        // Built only on the first visible call, so later changes to contentText or the icon option
        // don't appear.
        if (notification == null) {
            Intent intent = new Intent();
            intent.setClass(this.context, TeamAVChatActivity.class);
            // SINGLE_TOP reuses the chat activity if it is already on top instead of stacking
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String contentTitle = String.format(this.context.getString(R.string.avchat_notification), contentText);
            // The options are dereferenced, so they must be set when the notification is first
            // shown.
            int iconResId = AudioVideoManager.getOptions().notificationIcon;
            // Request code 111 with FLAG_UPDATE_CURRENT keeps one pending intent for this
            // notification and replaces its extras on reuse.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 111, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            String title = this.context.getString(R.string.avchat_call);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
            builder.setContentTitle(title).setContentText(contentTitle).setTicker(contentTitle).setAutoCancel(true)
                    .setContentIntent(pendingIntent).setTicker(contentTitle);
            PackageManager pm = this.context.getPackageManager();
            Drawable appIcon = this.context.getApplicationInfo().loadIcon(pm);

            // The app icon becomes the large icon only when it is a BitmapDrawable; otherwise null
            // is passed.
            Bitmap bitmap = null;
            if (appIcon != null && appIcon instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) appIcon).getBitmap();
            }
            builder.setLargeIcon(bitmap).setSmallIcon(iconResId);

            builder.setDefaults(Notification.DEFAULT_LIGHTS);

            this.notification = builder.build();
            // FLAG_NO_CLEAR stops the user from clearing the notification, so it lasts until
            // updateNotification(false) cancels it.
            this.notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        notificationManager.notify(111, this.notification);
        AudioVideoManager.getNotificationMap().put(111, this.notification);

    }

}

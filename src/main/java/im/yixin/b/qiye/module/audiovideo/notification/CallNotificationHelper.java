package im.yixin.b.qiye.module.audiovideo.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.audiovideo.config.AudioVideoOptions;

/**
 * The ongoing-call notification of the one-to-one call screen: shown while the screen is left
 * during a call, leading back to it; removed otherwise. It is kept in AudioVideoManager's map so
 * clearing the app's notifications restores it.
 */
public class CallNotificationHelper {

    private static final int NOTIFICATION_ID = 112;
    private static final String CHANNEL_ID = "nim_avchat_tip_channel_001";

    public final Context context;
    public String account;
    public String displayName;
    public boolean inCalling;
    public boolean isAudio;
    public NotificationManager notificationManager;

    public CallNotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * show: the screen was left and the call goes on; established: the call is through (else it
     * is still ringing or being placed).
     */
    public void updateNotification(boolean show, boolean established) {
        if (notificationManager == null) {
            return;
        }
        if (!show) {
            notificationManager.cancel(NOTIFICATION_ID);
            AudioVideoManager.getNotificationMap().remove(NOTIFICATION_ID);
            return;
        }
        String name = !TextUtils.isEmpty(displayName) ? displayName : account;
        String kind = isAudio ? "网络通话" : "视频通话";
        String text;
        if (established) {
            text = "正在与" + name + kind;
        } else if (inCalling) {
            text = name + "邀请你" + kind;
        } else {
            text = "正在呼叫" + name;
        }
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra("source", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AudioVideoOptions options = AudioVideoManager.getOptions();
        int icon = options != null && options.notificationIcon != 0 ? options.notificationIcon
                : context.getApplicationInfo().icon;
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(kind)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        AudioVideoManager.getNotificationMap().put(NOTIFICATION_ID, notification);
    }
}

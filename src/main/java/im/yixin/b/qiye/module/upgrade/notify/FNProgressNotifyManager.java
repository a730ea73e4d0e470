/*
 * Shows an app upgrade download as one system notification that moves through three stages: an
 * indeterminate start, a percentage bar, and a finished state whose tap starts InstallService with
 * the file path. All three builders post under one notification id, so each call replaces what was
 * shown before and clearNotify removes it. The singleton keeps the context from its first
 * getInstance call. showStartNotify should run before setProgress because it records the start
 * time that holds back early progress updates.
 */
package im.yixin.b.qiye.module.upgrade.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.upgrade.InstallService;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.qiye.R;

public class FNProgressNotifyManager {
    private int mNotifyId; // 做为notifyid
    private Context mContext;
    NotificationCompat.Builder mStartBuilder;
    NotificationCompat.Builder mEndBuilder;
    NotificationCompat.Builder mBuilder;

    private static FNProgressNotifyManager instance;
    private long startTime;

    private FNProgressNotifyManager(Context mContext) {
        this.mContext = mContext;
        // One fixed id for every stage makes updates overwrite a single notification instead of
        // stacking.
        mNotifyId = 34785;
    }

    public static FNProgressNotifyManager getInstance(Context context){
        if ( instance == null ){
            instance = new FNProgressNotifyManager(context);
            instance.initNotify();
        }
        return instance;
    }

    private void initNotify(){
        // From API 26 vibration is a channel setting, so it is switched off on the upgrade channel
        // when that channel already exists; a missing channel is left alone.
        if ( VersionUtil.isAtLeast(26) ){
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(NotifyChannel.UPGRADE_APP.id);
            if ( channel != null ){
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
            }
        }
        // Separate builders keep stage settings, such as the indeterminate bar or the content
        // intent, from carrying over into the other stages.
        mStartBuilder = createDefaultBuilder();
        mEndBuilder = createDefaultBuilder();
        mBuilder = createDefaultBuilder();
    }

    private NotificationCompat.Builder createDefaultBuilder(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotifyChannel.UPGRADE_APP.id);
        builder.setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        return builder;
    }

    public void showStartNotify(){
        startTime = System.currentTimeMillis();
        // The (0, 0, true) progress shows an indeterminate bar while no byte counts are known.
        mStartBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(mContext.getResources().getString(R.string.upgrage_notify_ready))
                .setTicker(mContext.getResources().getString(R.string.upgrage_notify_ready))
                .setProgress(0, 0, true);

        NotificationHelper.showNotification(mNotifyId,mStartBuilder);

    }

    public void showEndNotify(String path) {
        Context context = UserSession.getContext();
        // The downloaded file path reaches InstallService under the extra_data key.
        Intent intent = new Intent(context, InstallService.class);
        intent.putExtra("extra_data",path);

        // 通知标题
        mEndBuilder.setContentTitle(
                mContext.getResources().getString(R.string.app_name))
                .setContentIntent(PendingIntent.getService(context,0,intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentText(
                        mContext.getResources().getString(R.string.upgrage_notify_downed))
                .setTicker(mContext.getResources().getString(R.string.upgrage_notify_downed))
                .setProgress(0, 0, false)
                .setAutoCancel(true);
        // The chain above removes the bar with (0, 0, false) and sets auto-cancel so a tap
        // dismisses the notification; FLAG_CANCEL_CURRENT replaces any earlier pending intent so
        // the newest path is sent.
        NotificationHelper.showNotification(mNotifyId,mEndBuilder);
    }

    public void setProgress(int progress, float currentMb, float totalMb) {

        // Updates in the first two seconds after showStartNotify are dropped, which keeps the
        // start notification on screen; e.g. 1,500 ms returns early, 2,000 ms posts. If
        // showStartNotify never ran, startTime is 0, the difference is large, and updates post.
        long time = System.currentTimeMillis() - startTime;
        if ( 0 < time && time < 2000) {
            return;
        }
        // The string is formatted with the percentage and the current and total MB; the bar
        // maximum of 100 matches the percentage scale, and clearing vibration and sound keeps each
        // update silent.
        String text = mContext.getResources()
                .getString(R.string.upgrage_notify_downing, progress, currentMb, totalMb);
        mBuilder
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(text)
                .setVibrate(null)
                .setSound(null)
                .setProgress(100, progress, false);
        NotificationHelper.showNotification(mNotifyId,mBuilder);
    }

    public void clearNotify(){
        NotificationHelper.cancelById(mNotifyId);
    }
}

// Stands in for the NetEase IM SDK (NIM): the status-bar notification of a received message, built from the
// SDKOptions (StatusBarNotificationConfig, UserInfoProvider, MessageNotifierCustomization).
package com.netease.nimlib.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;

final class NimNotifier {
    private static final String CHANNEL = "nim_message";
    private static final int NOTIFY_ID = 0x4E494D;

    private NimNotifier() {
    }

    /** Whether the message raises a notification: switched on, pushed, not the open session, not muted. */
    static boolean wanted(IMMessage m) {
        SDKOptions o = NimCore.options;
        if (!NimCore.notificationOn || o == null || o.statusBarNotificationConfig == null
                || (m.getConfig() != null && !m.getConfig().enablePush)
                || TextUtils.equals(m.getFromAccount(), NimCore.account)
                || TextUtils.equals(NimCore.chattingAccount, m.getSessionId())) {
            return false;
        }
        if (m.getSessionType() == SessionTypeEnum.P2P) {
            return !"0".equals(NimCore.store().get("notify." + m.getSessionId()));
        }
        if (m.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimCore.store().team(m.getSessionId());
            return team == null || team.getMessageNotifyType() != TeamMessageNotifyTypeEnum.Mute;
        }
        return false;
    }

    /** Posts the notification; runs on the main thread. */
    static void show(IMMessage m) {
        Context context = NimCore.context;
        SDKOptions o = NimCore.options;
        StatusBarNotificationConfig config = o.statusBarNotificationConfig;
        String title = null;
        if (o.userInfoProvider != null) {
            title = o.userInfoProvider.getDisplayNameForMessageNotifier(m.getFromAccount(), m.getSessionId(),
                    m.getSessionType());
        }
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String text = o.messageNotifierCustomization != null
                ? o.messageNotifierCustomization.makeNotifyContent(title, m) : m.getContent();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(config.notificationSmallIconId).setContentTitle(title).setContentText(text)
                .setTicker(text).setAutoCancel(true).setWhen(m.getTime());
        if (config.notificationEntrance != null) {
            Intent intent = new Intent(context, config.notificationEntrance);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ArrayList<IMMessage> messages = new ArrayList<>();
            messages.add(m);
            intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
            b.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        if (config.ring && config.notificationSound != null) {
            b.setSound(Uri.parse(config.notificationSound));
        }
        if (config.vibrate) {
            b.setVibrate(new long[]{0, 250});
        }
        if (config.ledARGB != -1) {
            b.setLights(config.ledARGB, config.ledOnMs, config.ledOffMs);
        }
        nm.notify(NOTIFY_ID, b.build());
    }
}

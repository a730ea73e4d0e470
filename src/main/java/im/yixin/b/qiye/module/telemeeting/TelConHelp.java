/*
 * Builds and posts the status-bar notifications for telephone-meeting pushes. sendNotification
 * turns a start push into a notification that opens TelMainActivity. sendErrorNotification turns a
 * failure push into one that opens the first button's URL in WebViewActivity. Both hand their text
 * and PendingIntent to send, which applies the user's ring and vibrate settings from
 * NotificationPrefs and posts through NotificationHelper under one fixed id.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.telemeeting.telbean.TelBtn;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureData;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelConHelp {

    public static void sendNotification(PushTelStartMsg msg) {
        ArrayList<TelBookConferenceResInfo> meetings = msg.getData().getList();
        if(meetings == null||meetings.size() == 0)
            return;
        String text;
        Bundle arg;
        // With one meeting, the intent carries that conference under TelDetailActivity's key. With
        // more, e.g. 3, the text includes the count 3 and only the FROM_NOTIFY flag is passed, so
        // TelMainActivity gets no conference.
        if(meetings.size() == 1){
            text = "您有一场电话会议即将开始";
            arg = TelDetailActivity.getBundle(meetings.get(0));
        }else {
            text = "您有" + meetings.size() + "场电话会议即将开始";
            arg = new Bundle();
            arg.putBoolean(TelMainActivity.FROM_NOTIFY, true);
        }
        PendingIntent content = NotificationHelper.getPendingIntent(TelMainActivity.class, arg);
        send(text, content);
    }

    public static void sendErrorNotification(PushTelFailureMsg msg){
        if(msg == null)
            return;
        PushTelFailureData data = msg.getData();
        TelBtn[] telBtns = data.getButtons();
        // A failure push with no buttons posts nothing; when there are buttons, only the first
        // one's URL becomes the target page.
        if(telBtns != null && telBtns.length >0){
            String url = telBtns[0].getUrl();
            String content = data.getContent();
            Bundle arg = WebViewActivity.getBundle(url,WebViewActivity.TYPE_PAGE,false,null);
            // No notification is posted when WebViewActivity cannot build a bundle for the URL.
            if(arg == null)
                return;
            PendingIntent pendingIntent = NotificationHelper.getPendingIntent(WebViewActivity.class,arg);
            send(content, pendingIntent);
        }
    }

    private static void send(String text,PendingIntent pendingIntent) {
        Context context = UserSession.getContext();
        // The builder is tied to the TEL_MEETING channel; on Android 8.0 and later the channel's
        // own settings govern sound and vibration.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyChannel.TEL_MEETING.id);
        builder.setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker("电话会议")
                .setSmallIcon(NimKit.getNotificationIcon());

        StatusBarNotificationConfig config = NotificationPrefs.getNotificationConfig();
        if(config.ring){
            // The ring is a raw resource of this app, addressed by an android.resource URI built
            // from the package name and the resource id.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.yixinu);
            builder.setSound(uri);
        }
        if(config.vibrate){
            // The pattern waits 1000 ms, vibrates 1000 ms, then waits 1000 ms; the green light is
            // on for 1000 ms and off for 2000 ms.
            builder.setVibrate(new long[] { 1000, 1000, 1000 })
                    .setLights(Color.GREEN, 1000, 2000);
        }
        builder.setContentIntent(pendingIntent);
        // Every call passes the same id 34783, so start and failure notifications share one id.
        NotificationHelper.showNotification(34783, builder);
    }


}

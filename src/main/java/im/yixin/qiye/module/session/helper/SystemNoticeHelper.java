/*
 * Produces local system notices: each notice is stored as an incoming P2P text message in a fixed
 * session and may raise a status bar notification. The static enabled flag, together with the
 * app-wide notification setting, decides whether the notification is posted; the message is saved
 * either way. setNoticeEnabledForSession, enableNotice and disableNotice change that flag.
 * isSystemNoticeSession and the getters let other code recognize the session and show its title.
 */
package im.yixin.qiye.module.session.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.qiye.R;

import java.util.ArrayList;

public final class SystemNoticeHelper {
    private final static String SESSION_ID = "System_Notice_SessionID";
    private final static String SYSTEM_NAME = "系统通知";
    public static boolean enabled = true;

    /**
     * 判断是否是系统通知消息
     */
    public static boolean isSystemNoticeSession(String sessionId) {
        return SESSION_ID.equals(sessionId);
    }

    /**
     * 发送本地系统通知
     * @param message 通知内容
     */
    public static void sendSystemNotice(String message) {
        // Empty or null text saves nothing and posts nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        IMMessage msg = MessageBuilder.createTextMessage(SESSION_ID, SessionTypeEnum.P2P, message);
        // Making the session id the sender and marking the message received and successful makes
        // it appear as an incoming message in the system session.
        msg.setFromAccount(SESSION_ID);
        msg.setStatus(MsgStatusEnum.success);
        msg.setDirect(MsgDirectionEnum.In);

        // Stored only in the local message database through the SDK; nothing is sent out.
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);

        Context context = UserSession.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(
                true).setContentText(msg.getContent()).setContentTitle(SYSTEM_NAME).setSound(
                Uri.parse("android.resource://" + context.getPackageName() + "/2131558408"))
                .setSmallIcon(NimKit.getNotificationIcon()).setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.system_notice_icon))
                .setVibrate(new long[] { 1000, 1000, 1000 }).setLights(Color.GREEN, 1000, 2000);
        Intent intent = new Intent(context, WelcomeActivity.class);
        ArrayList<IMMessage> messages = new ArrayList<IMMessage>(1);
        messages.add(msg);
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);

        // Tapping the notification opens the P2P chat for the system session.
        builder.setContentIntent(
                NotificationHelper.getPendingIntent(P2PMessageActivity.class,
                        P2PMessageActivity.createArguments(msg.getSessionId(),
                                SessionLauncher.getCreateTeamConfig())));

        // Every notice uses the same notification id, so a new notice replaces one that is still
        // shown.
        if (NotificationConfigHelper.isNotificationOn() && enabled) {
            ((NotificationManager) UserSession.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE)).notify(R.drawable.system_notice_icon,
                    builder.build());
        }
    }

    public static String getSystemSessionId() {
        return SESSION_ID;
    }

    public static String getSystemTitle() {
        return SYSTEM_NAME;
    }

    public static boolean isMeInTargets(MemberChangeAttachment quitAttachment) {
        // Returns false when the attachment is null or there is no current account; otherwise it
        // checks the target list for that account.
        if (quitAttachment == null || TextUtils.isEmpty(NimKit.getAccount())) {
            return false;
        }

        return quitAttachment.getTargets().contains(NimKit.getAccount());
    }

    public static void enableNotice() {
        enabled = true;
    }

    public static void setNoticeEnabledForSession(String sessionId) {
        // Passing the system session id turns notices off; any other id, including null, turns
        // them on.
        enabled = !SESSION_ID.equals(sessionId);
    }

    public static void disableNotice() {
        enabled = false;
    }
}

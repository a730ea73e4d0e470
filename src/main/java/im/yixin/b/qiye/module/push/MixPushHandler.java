/*
 * Handles clicks on, and clearing of, mixed-push notifications for the NIM SDK. A click turns the
 * session id and type from the push payload into one empty message and opens the app's entry
 * screen with it. Clearing removes every notification and then posts the saved call notifications
 * again.
 */
package im.yixin.b.qiye.module.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;

import java.util.ArrayList;
import java.util.Map;

public final class MixPushHandler implements MixPushMessageHandler {

    @Override
    public final boolean onNotificationClicked(Context context, Map<String, String> data) {
        String sessionId = data.get("sessionID");
        String sessionType = data.get("sessionType");
        // A payload lacking either key is not handled here, so false is returned.
        if (sessionId == null || sessionType == null) {
            return false;
        }

        // 获得sessionId/sessionType
        // 启动Activity
        int type = Integer.valueOf(sessionType);
        // Integer.valueOf above throws NumberFormatException when sessionType is not numeric. The
        // empty message, with timestamp 0, only carries the session id and type.
        ArrayList<IMMessage> imMessages = new ArrayList<>();
        imMessages.add(
                MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(type), 0L)
        );

        Intent intent = new Intent();
        Class<?> mainActTarget = NotificationPrefs.getNotificationConfig().notificationEntrance;
        // When no entrance is configured, the package's launch intent supplies the component.
        intent.setComponent(mainActTarget == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent()
                : new ComponentName(context, mainActTarget));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context may not be an activity. CLEAR_TOP with
        // SINGLE_TOP reuses an instance that is already running.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", imMessages);
        context.startActivity(intent);
        return true;
    }

    @Override
    public final boolean cleanMixPushNotifications(int pushType) {
        NotificationManager nm = (NotificationManager) UserSession.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // cancelAll also removes ongoing call notifications, so each stored one is posted
            // again under its own id.
            nm.cancelAll();

            // 再恢复通话的light notification
            SparseArray<Notification> callingNotifications = AudioVideoManager.getCallingNotifications();
            if (callingNotifications != null) {
                for (int i = 0; i < callingNotifications.size(); i++) {
                    int nid = callingNotifications.keyAt(i);
                    nm.notify(nid, callingNotifications.get(nid));
                }
            }
        }
        // True is returned even when the notification service is missing.
        return true;
    }
}

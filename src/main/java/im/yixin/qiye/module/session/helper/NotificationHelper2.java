/*
 * Cancels, through the system NotificationManager, the notification whose id is the system notice
 * icon's drawable resource id; other notifications are left alone.
 */
package im.yixin.qiye.module.session.helper;

import android.app.NotificationManager;
import android.content.Context;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

public final class NotificationHelper2 {

    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) UserSession.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.drawable.system_notice_icon);
    }
}

package im.yixin.b.qiye.module.work.importantnotice;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.qiye.R;

/**
 * Keeps the stored important notices in step with the company's apps and tells the user of a new
 * one.
 */
public class NoticeCache {

    private static final int NOTIFY_ID = 0x1a0e;

    /**
     * After the app list arrived: with the notice app installed the notices are fetched, without
     * it the stored ones are dropped.
     */
    public static void handleImpNoticeApp() {
        if (AppHelper.hasApp(UserSession.getCompanyId(), WorkConfig.BN_APPID)) {
            FNHttpClient.getImportantNotice(UserSession.getAccount());
        } else {
            clearNotices();
        }
    }

    public static void clearNotices() {
        NoticesTableHelper.deleteAll();
        NotificationHelper.cancelById(NOTIFY_ID);
    }

    /**
     * The notices changed. For a newly published one (notify) the user gets a notification that
     * opens it; without notices any earlier notification is removed.
     */
    public static void createMsgAndSendNotify(boolean notify) {
        Notice top = NoticesTableHelper.getTopNotice();
        if (top == null) {
            NotificationHelper.cancelById(NOTIFY_ID);
            return;
        }
        if (!notify) {
            return;
        }
        Context context = UserSession.getContext();
        int count = (int) NoticesTableHelper.count();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyChannel.IMPORTANT_NOTICE.id)
                .setContentTitle(context.getString(R.string.notice_from, top.getCreateName()))
                .setContentText(context.getString(R.string.notice_unread_count, Math.min(count, 99)))
                .setSmallIcon(NimKit.getNotificationIcon())
                .setAutoCancel(true);
        if (top.getUrl() != null) {
            builder.setContentIntent(NotificationHelper.getPendingIntent(WebViewActivity.class,
                    WebViewActivity.getBundle(top.getUrl(), WebViewActivity.TYPE_APP, true, WorkConfig.BN_APPID)));
        }
        NotificationHelper.showNotification(NOTIFY_ID, builder);
    }
}

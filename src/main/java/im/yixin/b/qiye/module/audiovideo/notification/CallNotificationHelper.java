package im.yixin.b.qiye.module.audiovideo.notification;

public class CallNotificationHelper {
}

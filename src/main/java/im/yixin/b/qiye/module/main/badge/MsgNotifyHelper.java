package im.yixin.b.qiye.module.main.badge;

/**
 * 当前消息未读总数（会话列表算出，聊天页标题显示）
 */
public final class MsgNotifyHelper {
    public static volatile int badgeCount = 0;

    private MsgNotifyHelper() {
    }
}

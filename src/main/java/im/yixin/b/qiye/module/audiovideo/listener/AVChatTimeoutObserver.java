package im.yixin.b.qiye.module.audiovideo.listener;

public class AVChatTimeoutObserver {
}

package im.yixin.b.qiye.module.audiovideo.listener;

public abstract class AVChatSessionListener {
}

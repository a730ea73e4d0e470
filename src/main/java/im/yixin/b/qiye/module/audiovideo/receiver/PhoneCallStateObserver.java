package im.yixin.b.qiye.module.audiovideo.receiver;

public class PhoneCallStateObserver {
}

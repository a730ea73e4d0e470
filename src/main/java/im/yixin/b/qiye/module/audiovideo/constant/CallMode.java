package im.yixin.b.qiye.module.audiovideo.constant;

public enum CallMode {
}

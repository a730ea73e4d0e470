package im.yixin.b.qiye.module.audiovideo.ui;

public class VideoCallView {
}

package im.yixin.b.qiye.module.audiovideo;

public class AudioVideoManager {
}

package im.yixin.b.qiye.module.audiovideo.config;

public class AudioVideoOptions {
}

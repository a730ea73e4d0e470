package im.yixin.b.qiye.common.media.player;

/**
 * 播放器回调接口
 */

public interface PlayerCallback {
    // 播放器初始化
    void onPlayerInit(final int duration);

    // 开始播放
    void onPlayStart();

    // 播放中
    void onPlaying(int current, int duration);

    // pause
    void onPlayStop(int current, int duration);

    // 播放出错
    void onPlayError();

    // 播放完成
    void onComplete(int duration);
}

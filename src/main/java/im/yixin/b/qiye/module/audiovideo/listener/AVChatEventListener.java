package im.yixin.b.qiye.module.audiovideo.listener;

/**
 * What the call views ask of the call screen.
 */
public interface AVChatEventListener {

    /**
     * The audio call has become a video call; the screen shows the video views.
     */
    void onSwitchToVideo();
}

package im.yixin.b.qiye.module.audiovideo.constant;

/**
 * What the call screen is showing. value is the call type of the AUDIO and VIDEO modes (as
 * AVChatType numbers them) and 0 for the others.
 */
public enum CallMode {
    AUDIO(1),
    VIDEO(2),
    /** An incoming audio call ringing. */
    INCOMING_AUDIO_CALLING(0),
    /** In an audio call, the other side asks to switch to video. */
    INCOMING_AUDIO_TO_VIDEO(0);

    public final int value;

    CallMode(int value) {
        this.value = value;
    }
}

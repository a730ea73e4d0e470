package im.yixin.b.qiye.module.audiovideo.ui;

/**
 * State of a call toggle (mute, speaker, camera).
 */
public enum VoiceState {
    ACTIVE, INACTIVE
}

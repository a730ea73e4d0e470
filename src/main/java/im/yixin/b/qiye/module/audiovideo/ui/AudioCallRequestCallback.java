package im.yixin.b.qiye.module.audiovideo.ui;

/**
 * Result of placing an audio call: on success the view keeps the call's data; a failure ends the
 * call.
 */
public class AudioCallRequestCallback extends CallRequestCallback {

    public AudioCallRequestCallback(AudioCallView view) {
        super(view);
    }
}

/*
 * Listener through which a session follows playback state, position and audio output routing as
 * they change.
 */
package im.yixin.b.qiye.module.session.callback;

public interface SessionControl {

    void onStart();

    void onProgress(int progress);

    void onEarpieceChanged(boolean isEarpiece);

    void onStop();

    void onPositionChanged(int playPosition);
}

package im.yixin.b.qiye.common.media.player;

import android.media.MediaPlayer;

public final class AudioManager2$2 implements MediaPlayer.OnErrorListener {

    final AudioManager2 manager;

    public AudioManager2$2(AudioManager2 manager) {
        this.manager = manager;
    }

    /**
     * Returns true only when a listener handled the error. False lets MediaPlayer go on to call
     * its completion listener.
     */
    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        if (manager.listener != null) {
            manager.listener.onPlayError();
            return true;
        }

        return false;
    }
}

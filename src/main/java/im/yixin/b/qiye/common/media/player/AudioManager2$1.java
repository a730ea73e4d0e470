package im.yixin.b.qiye.common.media.player;

import android.media.MediaPlayer;

/**
 * 播放器准备完成监听
 */
public final class AudioManager2$1 implements MediaPlayer.OnPreparedListener {

    final AudioManager2 manager;

    public AudioManager2$1(AudioManager2 manager) {
        this.manager = manager;
    }

    /**
     * Forwards the duration to the manager's current listener, and does nothing if there is none.
     */
    @Override
    public final void onPrepared(MediaPlayer player) {
        if (manager.listener != null) {
            manager.listener.onPlayerInit(player.getDuration());
        }
    }
}

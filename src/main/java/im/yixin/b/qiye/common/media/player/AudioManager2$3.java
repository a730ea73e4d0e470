package im.yixin.b.qiye.common.media.player;

import android.media.MediaPlayer;

public final class AudioManager2$3 implements MediaPlayer.OnCompletionListener {

    final AudioManager2 manager;

    public AudioManager2$3(AudioManager2 manager) {
        this.manager = manager;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        if (manager.listener != null) {
            // Set only when a listener exists. The polling task reads it to stop polling.
            manager.completed = true;
            manager.listener.onComplete(player.getDuration());
        }
    }
}

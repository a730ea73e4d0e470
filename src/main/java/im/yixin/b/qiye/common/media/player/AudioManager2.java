package im.yixin.b.qiye.common.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 单例音频播放类
 */

public final class AudioManager2 {
    public MediaPlayer player;
    public Handler handler;
    public PlayerCallback listener;
    public String path;
    public boolean completed;

    /**
     * Private: the only instance is Holder.INSTANCE. Callbacks run on the main looper.
     */
    private AudioManager2() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void stop() {
        if (player != null) {
            path = null;

            // The duration is read before release so it can still be passed to onComplete.
            int position = player.getDuration();

            if (player.isPlaying()) {
                player.stop();
            }
            player.release();

            player = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // callback
            if (listener != null) {
                listener.onComplete(position);
            }
        }
    }

    /**
     * The class loader creates INSTANCE on first access to Holder.
     */
    public static final class Holder {
        public static final AudioManager2 INSTANCE = new AudioManager2();
    }
}

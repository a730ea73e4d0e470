package im.yixin.b.qiye.common.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 单例音频播放类
 */

public final class AudioManager2 {
    public MediaPlayer player;
    public Handler handler;
    public PlayerCallback listener;
    public String path;
    public boolean completed;
    private String key;

    /**
     * Private: the only instance is Holder.INSTANCE. Callbacks run on the main looper.
     */
    private AudioManager2() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Plays the file for the item {@code key}. Asked again for the item that is playing, it
     * pauses; for the paused one, it goes on. Another item stops the current one first.
     */
    public final void play(String path, String key, PlayerCallback callback) {
        if (player != null && key.equals(this.key) && path.equals(this.path)) {
            listener = callback;
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
                callback.onPlayStart();
                if (completed) {
                    completed = false;
                    handler.post(new AudioManager2$4(this));
                }
            }
            return;
        }
        stop();
        this.path = path;
        this.key = key;
        listener = callback;
        completed = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new AudioManager2$1(this));
        player.setOnErrorListener(new AudioManager2$2(this));
        player.setOnCompletionListener(new AudioManager2$3(this));
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
            player = null;
            callback.onPlayError();
            return;
        }
        callback.onPlayStart();
        handler.post(new AudioManager2$4(this));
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

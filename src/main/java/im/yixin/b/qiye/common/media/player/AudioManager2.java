/*
 * Keeps one Android MediaPlayer in a single shared instance, reached through Holder.INSTANCE, and
 * plays a file path for an item key while reporting to a PlayerCallback. play either toggles pause
 * and resume for the item already loaded, or stops the current player and prepares a new one
 * synchronously, then posts a ProgressPoller that reposts itself every 80 ms. The player, listener
 * and completed fields are shared by play, stop, the three MediaPlayer listeners and the poller.
 */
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
     * Bound to the main looper, so poller ticks and their callbacks run on the main thread
     * whichever thread calls play.
     */
    private AudioManager2() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Plays the file for the item {@code key}. Asked again for the item that is playing, it
     * pauses; for the paused one, it goes on. Another item stops the current one first.
     */
    public final void play(String path, String key, PlayerCallback callback) {
        // Both key and path must match the loaded item; stop sets player to null, so after a stop
        // the same item is loaded afresh.
        if (player != null && key.equals(this.key) && path.equals(this.path)) {
            listener = callback;
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
                callback.onPlayStart();
                // A paused track keeps its poller ticking with onPlayStop, so only a completed
                // one, whose poller stopped, needs a new poller.
                if (completed) {
                    completed = false;
                    handler.post(new ProgressPoller(this));
                }
            }
            return;
        }
        // Runs before the fields change, so the old callback gets onComplete for the old track
        // before the new callback takes over.
        stop();
        this.path = path;
        this.key = key;
        listener = callback;
        completed = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new PreparedListener(this));
        player.setOnErrorListener(new ErrorListener(this));
        player.setOnCompletionListener(new CompletionListener(this));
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
        handler.post(new ProgressPoller(this));
    }

    public final void stop() {
        if (player != null) {
            path = null;

            // Read before release, since a released player can no longer be queried; the value
            // goes to onComplete.
            int duration = player.getDuration();

            if (player.isPlaying()) {
                player.stop();
            }
            player.release();

            player = null;
            if (handler != null) {
                // Drops every pending post, including the next ProgressPoller tick.
                handler.removeCallbacksAndMessages(null);
            }

            // callback
            if (listener != null) {
                listener.onComplete(duration);
            }
        }
    }

    /**
     * The nested class is initialized on first access to INSTANCE, so the single instance is
     * created lazily.
     */
    public static final class Holder {
        public static final AudioManager2 INSTANCE = new AudioManager2();
    }

    /**
     * 播放器准备完成监听
     */
    public static final class PreparedListener implements MediaPlayer.OnPreparedListener {

        final AudioManager2 manager;

        public PreparedListener(AudioManager2 manager) {
            this.manager = manager;
        }

        @Override
        public final void onPrepared(MediaPlayer player) {
            if (manager.listener != null) {
                manager.listener.onPlayerInit(player.getDuration());
            }
        }
    }

    public static final class ErrorListener implements MediaPlayer.OnErrorListener {

        final AudioManager2 manager;

        public ErrorListener(AudioManager2 manager) {
            this.manager = manager;
        }

        /**
         * Returning false when no callback is set lets MediaPlayer go on to call its completion
         * listener.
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

    public static final class CompletionListener implements MediaPlayer.OnCompletionListener {

        final AudioManager2 manager;

        public CompletionListener(AudioManager2 manager) {
            this.manager = manager;
        }

        @Override
        public final void onCompletion(MediaPlayer player) {
            if (manager.listener != null) {
                manager.completed = true;
                manager.listener.onComplete(player.getDuration());
            }
        }
    }

    /**
     * Repeats every 80 ms while playing; when stopped it treats the track as ended if completed is
     * set or the position is within 80 ms of the end, e.g. duration 5000 at 4950 gives 5030 > 5000
     * and ends polling, while 3000 counts as paused and keeps polling.
     */
    public static final class ProgressPoller implements Runnable {

        final AudioManager2 manager;

        public ProgressPoller(AudioManager2 manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            if (manager.listener == null || manager.player == null) {
                return;
            }

            boolean playing = true;
            if (manager.player.isPlaying()) {
                manager.listener.onPlaying(manager.player.getCurrentPosition(),
                        manager.player.getDuration());
            } else if (manager.completed
                    || manager.player.getCurrentPosition() + 80 > manager.player.getDuration()) {
                playing = false;
                manager.listener.onComplete(manager.player.getDuration());
            } else {
                manager.listener.onPlayStop(manager.player.getCurrentPosition(),
                        manager.player.getDuration());
            }

            if (playing) {
                manager.handler.postDelayed(this, 80);
            }
        }
    }
}

/*
 * Plays one data source on its own MediaPlayer, preparing it on the first play and reporting to a
 * PlayerCallback. play prepares once, starts playback and schedules an 80 ms polling task on the
 * main looper that reports progress, pause or completion and reposts itself until completion;
 * pause leaves that task running, and release stops the player and clears pending tasks.
 */
package im.yixin.b.qiye.common.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Simple Player
 */

public final class SimplePlayer {

    MediaPlayer player;
    Handler handler;
    public PlayerCallback listener;
    private String dataSource;
    /**
     * Set before preparing and cleared on failure, so play prepares only once after a success.
     */
    private volatile boolean prepared = false;

    public SimplePlayer(String dataSource) {
        this.handler = new Handler(Looper.getMainLooper());
        this.player = new MediaPlayer();
        this.dataSource = dataSource;
    }

    private boolean prepare() {
        prepared = true;

        try {
            player.setDataSource(dataSource);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer player) {
                    if (listener != null) {
                        listener.onPlayerInit(player.getDuration());
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public final boolean onError(MediaPlayer player, int what, int extra) {
                    if (listener != null) {
                        listener.onPlayError();
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            // Resetting returns the player to idle, so the next play can set the data source
            // again.
            prepared = false;
            player.reset();
            if (listener != null) {
                listener.onPlayError();
            }
        }

        return prepared;
    }

    public final void play() {
        // Short-circuit: prepare runs only while prepared is false.
        if (prepared || prepare()) {
            if (!player.isPlaying()) {
                player.start();
                if (listener != null) {
                    listener.onPlayStart();
                }

                // delay task for play callback
                handler.removeCallbacksAndMessages(null);
                // Clearing pending tasks first keeps a single poller after pause and play again;
                // the first tick comes after 80 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener == null) {
                            return;
                        }

                        boolean playing = true;
                        if (player.isPlaying()) {
                            listener.onPlaying(player.getCurrentPosition(), player.getDuration());
                        } else if (player.getCurrentPosition() + 80 > player.getDuration()) {
                            playing = false;
                            listener.onComplete(player.getDuration());
                        } else {
                            listener.onPlayStop(player.getCurrentPosition(),
                                    player.getDuration());
                        }

                        if (playing) {
                            handler.postDelayed(this, 80);
                        }
                    }
                }, 80);
            }
        }
    }

    /**
     * The poller keeps running while paused and reports onPlayStop each tick.
     */
    public final void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public final void release() {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        // Also removes any pending poll task.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

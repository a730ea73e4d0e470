/*
 * Plays AudioSource items through the NIM SDK AudioPlayer, leaving to subclasses how an item of
 * type T becomes a call to play. play builds a fresh AudioPlayer for each source, binds a
 * PlayListener to that player and posts startRunnable after a delay; state goes from EVENT_PRE to
 * EVENT_PLAYING when the start is scheduled and to EVENT_PLAYED once prepared. A PlayListener
 * drops events unless its player is still audioPlayer, so a replaced player's late events are
 * ignored. Completion, interruption and error reset the player and report onFinish, and
 * changeStreamType moves playback between speaker and earpiece streams.
 */
package im.yixin.b.qiye.common.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import im.yixin.b.qiye.common.prefs.EarphonePrefs;
import im.yixin.qiye.R;

public abstract class BaseAudioPlayer<T> {

    /**
     * EVENT_PLAYING means a start is scheduled or under way but not yet prepared; EVENT_PLAYED
     * means onPrepared has run.
     */
    private static final int EVENT_PRE = 0;
    private static final int EVENT_PLAYING = 1;
    private static final int EVENT_PLAYED = 2;

    protected Context context;
    public AudioSource currentSource;
    protected Callback2 callback;
    protected AudioPlayer audioPlayer;
    /**
     * Audio stream type handed to audioPlayer.start. savedStreamType is what changeStreamType falls back to
     * when not playing.
     */
    public int streamType;
    private int savedStreamType;

    int state;
    protected long resumePosition;
    /**
     * Read from the earphone preference; the three-argument playItem uses it to pick the stream
     * type.
     */
    protected boolean useEarpiece = EarphonePrefs.isEarphoneMode();
    protected boolean changingStreamType = false;
    MediaPlayer endTonePlayer = null;
    private boolean endTipEnabled = false;

    /**
     * Created without a looper argument, so it uses the constructing thread's Looper and
     * startRunnable runs there.
     */
    protected Handler handler = new Handler();

    public BaseAudioPlayer(Context context) {
        this.context = context;
        this.endTipEnabled = true;
    }

    /**
     * Checks for null because reset may clear audioPlayer between posting and running.
     */
    Runnable startRunnable = new Runnable() {

        @Override
        public void run() {
            if (audioPlayer == null) {
                return;
            }

            audioPlayer.start(streamType);
        }
    };

    private PlayListener listener = null;

    /**
     * Must run after audioPlayer is assigned, since the new listener is tied to that exact player
     * instance for isCurrent.
     */
    protected void attachListener(AudioSource source, Callback2 callback) {
        this.callback = callback;
        this.listener = new PlayListener(audioPlayer, source);
        audioPlayer.setOnPlayListener(listener);
        listener.setCallback(callback);
    }

    /**
     * When inactive, changeStreamType does nothing, so the flag only takes effect on the next
     * playItem.
     */
    public final void setEarpiece(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;
        if (useEarpiece) {
            changeStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            changeStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    public final void setCallback(Callback2 callback) {
        this.callback = callback;
        if (isActive()) {
            // Only an active player has a listener to update; the cast relies on attachListener
            // having set a PlayListener.
            OnPlayListener listener = audioPlayer.getOnPlayListener();
            if (listener != null) {
                ((PlayListener)listener).setCallback(callback);
            }
        }
    }

    public final Callback2 getCallback() {
        return this.callback;
    }

    public final void playEndTip() {
        if (!endTipEnabled) {
            return;
        }

        // Each call creates a new tone player; its completion handler releases it and clears the
        // field only if no newer tone replaced it.
        endTonePlayer = MediaPlayer.create(context, R.raw.audio_end_tip);
        endTonePlayer.setLooping(false);
        endTonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        endTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
                if (endTonePlayer == player) {
                    endTonePlayer = null;
                }
            }
        });
        endTonePlayer.start();
    }

    /**
     * Returns false for an empty path, or when the requested source is the active one, which is
     * stopped, so a second play of the same source toggles it off; e.g. playing A then play(B)
     * stops A, starts B and returns true.
     */
    protected final boolean play(AudioSource source, Callback2 callback, int streamType, boolean saveStreamType,
                                 long delay) {
        String path = source.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (isActive()) {
            stopCurrent();
            if (this.currentSource.isSameSource(source)) {
                return false;
            }
        }

        state = EVENT_PRE;
        this.currentSource = source;
        audioPlayer = new AudioPlayer(context);
        audioPlayer.setDataSource(path);
        attachListener(currentSource, callback);
        // Only a saved stream type becomes the fallback that changeStreamType uses when not playing.
        if (saveStreamType) {
            this.savedStreamType = streamType;
        }
        this.streamType = streamType;

        // delay is in milliseconds; callback.onStart fires at once, before the player actually
        // starts.
        handler.postDelayed(startRunnable, delay);
        state = EVENT_PLAYING;
        if (callback != null) {
            callback.onStart();
        }

        return true;
    }

    /**
     * Detaches the listener so the discarded player's later events reach nobody, and makes
     * isActive false.
     */
    public final void reset() {
        audioPlayer.setOnPlayListener(null);
        audioPlayer = null;
        state = EVENT_PRE;
    }

    public final boolean isActive() {
        if (audioPlayer == null) {
            return false;
        }
        return state == EVENT_PLAYED || state == EVENT_PLAYING;
    }

    /**
     * In EVENT_PLAYING the scheduled start is cancelled and onFinish is reported here directly; in
     * EVENT_PLAYED only the player is stopped.
     */
    public void stopCurrent() {
        if (state == EVENT_PLAYED) {
            audioPlayer.stop();
        } else if (state == EVENT_PLAYING) {
            handler.removeCallbacks(startRunnable);
            // reset clears audioPlayer, so a local reference is kept to stop it afterwards.
            AudioPlayer player = audioPlayer;
            reset();
            player.stop();
            if (callback != null) {
                callback.onFinish(currentSource);
            }
        }
    }

    /**
     * Changes the audio stream type. Returns false when inactive or when streamType equals the
     * current one. While playing, it restarts on the new stream type and records the playback
     * position for onPrepared to seek back to. When not playing, the stream type reverts to
     * savedStreamType.
     */
    public final boolean changeStreamType(int streamType) {
        if (!isActive()) {
            return false;
        }

        if (streamType == this.streamType) {
            return false;
        }

        // Restarts the same player on the new stream; onPrepared then sees changingStreamType and
        // seeks back, e.g. a switch at 12000 ms resumes at 12000 ms.
        if (audioPlayer.isPlaying()) {
            resumePosition = audioPlayer.getCurrentPosition();
            changingStreamType = true;
            this.streamType = streamType;
            audioPlayer.start(streamType);
        } else {
            this.streamType = savedStreamType;
        }

        return true;
    }

    public final void playItem(long delay, T item, Callback2 callback) {
        playItem(delay, item, callback, useEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    public abstract void playItem(long delay, T item, Callback2 callback, int streamType);

    /**
     * 播放监听
     */
    public class PlayListener implements OnPlayListener {

        protected AudioPlayer player;
        protected AudioSource source;
        protected Callback2 callback;

        public PlayListener(AudioPlayer player, AudioSource source) {
            this.player = player;
            this.source = source;
        }

        public final void setCallback(Callback2 callback) {
            this.callback = callback;
        }

        /**
         * Identity check against the outer player field, which play and reset replace.
         */
        protected final boolean isCurrent() {
            return audioPlayer == player;
        }

        @Override
        public void onPrepared() {
            if (!isCurrent()) {
                return;
            }

            state = EVENT_PLAYED;
            if (changingStreamType) {
                changingStreamType = false;
                player.seekTo((int) resumePosition);
            }
        }

        @Override
        public void onPlaying(long curPosition) {
            if (!isCurrent()) {
                return;
            }

            if (callback != null) {
                callback.onProgress(source, curPosition);
            }
        }

        @Override
        public void onInterrupt() {
            if (!isCurrent()) {
                return;
            }

            reset();
            if (callback != null) {
                callback.onFinish(currentSource);
            }
        }

        @Override
        public void onError(String error) {
            if (!isCurrent()) {
                return;
            }

            reset();
            if (callback != null) {
                callback.onFinish(currentSource);
            }
        }

        @Override
        public void onCompletion() {
            if (!isCurrent()) {
                return;
            }

            reset();
            if (callback != null) {
                callback.onFinish(currentSource);
            }
            // The end tone follows normal completion only, not interruption or error.
            playEndTip();
        }
    }

    public interface Callback2 {

        void onStart();

        void onFinish(AudioSource source);

        void onProgress(AudioSource source, long progress);
    }
}

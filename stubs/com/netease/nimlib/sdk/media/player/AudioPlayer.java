// Stands in for the NetEase IM SDK (NIM): the audio player. The speaker is a device that can't be had here:
// playing runs a clock for the file's length (ADTS AAC frames are counted) and reports through the listener
// on the main thread.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {
    private static final long TICK_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private OnPlayListener listener;
    private boolean playing;
    private long duration;
    private long startedAt;
    private long offset;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long pos = getCurrentPosition();
            if (pos >= duration) {
                playing = false;
                if (listener != null) {
                    listener.onCompletion();
                }
                return;
            }
            if (listener != null) {
                listener.onPlaying(pos);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AudioPlayer(Context context) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public OnPlayListener getOnPlayListener() {
        return listener;
    }

    /**
     * The stream type is ignored here. The SDK player plays on the Android audio stream it is
     * given, such as AudioManager.STREAM_MUSIC for the speaker or STREAM_VOICE_CALL for the
     * earpiece.
     */
    public void start(int audioStreamType) {
        stopClock();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            if (listener != null) {
                listener.onError("no such file: " + path);
            }
            return;
        }
        duration = lengthOf(file);
        offset = 0;
        startedAt = System.currentTimeMillis();
        playing = true;
        if (listener != null) {
            listener.onPrepared();
        }
        handler.post(tick);
    }

    public void seekTo(int msec) {
        offset = msec;
        startedAt = System.currentTimeMillis();
    }

    public long getCurrentPosition() {
        return playing ? Math.min(duration, offset + System.currentTimeMillis() - startedAt) : offset;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (playing) {
            stopClock();
            if (listener != null) {
                listener.onInterrupt();
            }
        }
    }

    private void stopClock() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** Length in ms: ADTS frames of 1024 samples counted from their headers. */
    private static long lengthOf(File file) {
        long samples = 0;
        int rate = 44100;
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] h = new byte[7];
                // Only ADTS AAC frames are counted. A file in any other format therefore measures
                // 0 ms, so the first tick reports completion at once, while the SDK player plays
                // such a file for its real length.
                while (in.read(h) == 7 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xF0) == 0xF0) {
                    int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
                    int idx = (h[2] >> 2) & 0x0F;
                    rate = idx < rates.length ? rates[idx] : rate;
                    int len = ((h[3] & 0x03) << 11) | ((h[4] & 0xFF) << 3) | ((h[5] & 0xE0) >> 5);
                    if (len < 7 || in.skip(len - 7) < len - 7) {
                        break;
                    }
                    samples += 1024;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
        return samples * 1000 / rate;
    }
}

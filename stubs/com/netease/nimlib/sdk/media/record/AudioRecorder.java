// Stands in for the NetEase IM SDK (NIM): the voice recorder. The microphone is a device that can't be had
// here: the recorder writes a real, silent file of the asked type, as long as the recording lasted, and
// reports through the callback on the main thread.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.impl.NimCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {
    /** ADTS header of one AAC-LC frame, 44.1 kHz stereo, 16 bytes long. */
    private static final byte[] ADTS_HEADER = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC};
    /** The raw data of a silent stereo AAC frame (1024 samples). */
    private static final byte[] SILENT_FRAME = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    private final RecordType recordType;
    private final int maxDurationMs;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    private long startTime;
    private boolean recording;
    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                callback.onRecordReachedMaxTime(maxDurationMs);
            }
        }
    };

    /** maxDuration in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.recordType = recordType;
        this.maxDurationMs = maxDuration * 1000;
        this.callback = callback;
    }

    public void startRecord() {
        callback.onRecordReady();
        File dir = new File(NimCore.fileDir(), "audio");
        dir.mkdirs();
        file = new File(dir, UUID.randomUUID().toString().replace("-", "") + recordType.getFileSuffix());
        startTime = System.currentTimeMillis();
        recording = true;
        callback.onRecordStart(file, recordType);
        handler.postDelayed(maxTimeReached, maxDurationMs);
    }

    public boolean isRecording() {
        return recording;
    }

    /** Silence: the loudest sample so far is 0. */
    public int getCurrentRecordMaxAmplitude() {
        return 0;
    }

    /** Stops; cancel drops the file, otherwise it is written with the recorded length. */
    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        long duration = Math.min(System.currentTimeMillis() - startTime, maxDurationMs);
        if (cancel) {
            stop();
            file.delete();
            callback.onRecordCancel();
        } else {
            handleEndRecord(true, (int) duration);
        }
    }

    /** Ends the recording with the given length (ms): writes the file and reports success, or failure. */
    public void handleEndRecord(boolean success, int duration) {
        if (!recording) {
            return;
        }
        stop();
        if (!success) {
            file.delete();
            callback.onRecordFail();
            return;
        }
        try {
            writeSilence(file, duration);
            callback.onRecordSuccess(file, duration, recordType);
        } catch (IOException e) {
            callback.onRecordFail();
        }
    }

    private void stop() {
        recording = false;
        handler.removeCallbacks(maxTimeReached);
    }

    private static void writeSilence(File file, long durationMs) throws IOException {
        long frames = Math.max(1, durationMs * 44100 / 1024 / 1000);
        FileOutputStream out = new FileOutputStream(file);
        try {
            for (long i = 0; i < frames; i++) {
                out.write(ADTS_HEADER);
                out.write(SILENT_FRAME);
            }
        } finally {
            out.close();
        }
    }
}

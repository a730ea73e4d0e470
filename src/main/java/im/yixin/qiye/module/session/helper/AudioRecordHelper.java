/*
 * Drives one voice-message recording for an activity and turns the outcome into an activity
 * result. startRecording checks a one-time tip flag and the microphone permission, then starts a
 * 59-second AAC recorder. Once the recorder starts, a timer runs every 80 ms: it advances
 * elapsedMillis, reports amplitude, vibrates once at the countdown warning and stops the recorder
 * at the limit. The recorder callbacks build an audio message and finish the activity with
 * RESULT_OK, or with code 1005 when there is no message. A message recorded right up to the limit
 * is held until finishRecording(true).
 */
package im.yixin.qiye.module.session.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.session.callback.SessionControl;
import im.yixin.qiye.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 语音录制辅助类，同时负责与云信SDK 音频录制回调交互。
 */

public final class AudioRecordHelper implements IAudioRecordCallback {

    /**
     * Created anew on each permitted startRecording and null before that.
     */
    public AudioRecorder audioRecorder;

    /**
     * Weak, so the helper does not keep the activity reachable after it is gone.
     */
    private WeakReference<Activity> activityRef;

    private SessionControl callback;

    /**
     * Bound to the activity's main looper. finishWithResult sets it to null, after which
     * onRecordStart no longer posts the timer.
     */
    private Handler handler;

    private String sessionId;

    private SessionTypeEnum sessionType;


    /**
     * Grows by 80 per timer tick, so it counts ticks rather than wall time; it is reset to 0 on
     * finish.
     */
    public int elapsedMillis = 0; // 已录音时长

    private boolean warningVibrated;

    private boolean stopRequested;

    /**
     * Holds the message from a recording that succeeded at the time limit; only
     * finishRecording(true) sends it.
     */
    private IMMessage pendingMessage;


    /*****************************
     * Timer task for audio recording time counting
     ********************************/
    private static boolean isTimeUp(int elapsedMillis) {
        // True from 59000 ms on: 59000 / 1000 = 59, and 59 - 59 leaves 0.
        return getRemainingSeconds(elapsedMillis) <= 0;
    }

    private static int getRemainingSeconds(int elapsedMillis) {
        // Integer division drops the fraction, so 58999 ms still gives 1 second and 49000 ms gives
        // 10.
        return 59 - elapsedMillis / 1000;
    }

    private static boolean isCountdownWarning(int elapsedMillis) {
        // True from 49000 ms on, when 10 or fewer seconds remain.
        return getRemainingSeconds(elapsedMillis) <= 10;
    }

    /**
     * Posted once by onRecordStart. It reschedules itself only while time is not up, so the loop
     * ends at the limit or when finishWithResult removes the handler's callbacks.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The 738th tick reaches 59040 ms, the first value at or past the 59000 limit.
            elapsedMillis += 80;

            // timer used for vibrating once when the countdown warning begins
            if (!warningVibrated && isCountdownWarning(elapsedMillis)) {
                // The vibration fires only once per helper.
                warningVibrated = true;
                Context context = UserSession.getContext().getApplicationContext();
                if (context != null) {
                    Vibrator vib = (Vibrator) (context.getSystemService(Context.VIBRATOR_SERVICE));
                    vib.vibrate(500);
                }
            }

            if (audioRecorder != null) {
                // 从audioRecorder 获取录音音量大小，根据音量大小更新控件UI变化
                int amplitude = audioRecorder.getCurrentRecordMaxAmplitude();
                callback.onPositionChanged(amplitude);
            }

            // This branch does not call postDelayed, so the timer stops here.
            if (isTimeUp(elapsedMillis)) {
                //更新录音界面显示的剩余录音时间
                callback.onProgress(0);
                // 录音时间剩下0秒时的处理 (1.界面显示时间 0； 2.界面消失)
                if (audioRecorder.isRecording()) {
                    audioRecorder.completeRecord(false);
                } else {
                    audioRecorder.handleEndRecord(true, 59000); // 立即停止时触发
                }
            } else {
                // onEarpieceChanged receives the warning flag on every tick before the limit;
                // onProgress gets the remaining seconds only in the last 10.
                boolean isCompleteTip = isCountdownWarning(elapsedMillis);
                // 录音时间剩下 <= 10 秒时，更新录音界面显示的剩余录音时间
                callback.onEarpieceChanged(isCompleteTip);
                if (isCompleteTip )
                    callback.onProgress(getRemainingSeconds(elapsedMillis));
                handler.postDelayed(this, 80);
            }
        }
    };


    /**
     * The activity must not be null, because its main looper backs the handler.
     */
    public AudioRecordHelper(Activity activity, SessionControl callback, String sessionId, SessionTypeEnum sessionType) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        this.handler = new Handler(activity.getMainLooper());
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    public void startRecording() {
        // The first call only shows the double-click tip through onStart and clears the flag.
        // Recording starts only on a later call.
        if (FNPreferences.DOUBLE_CLICKE_AUDIO_RECORD_TIP.getBoolean(true)) {
            callback.onStart();
            FNPreferences.DOUBLE_CLICKE_AUDIO_RECORD_TIP.put(false);
            return;
        }
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        boolean hasPermission = false;
        // If the activity has been collected, hasPermission stays false, so nothing is requested
        // or recorded.
        if (activity != null) {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest
                    .permission.RECORD_AUDIO);
            // Without the permission, a request with code 1 is made and nothing is recorded, so
            // the user has to start again after granting.
            hasPermission = permission != PackageManager.PERMISSION_DENIED;
            if (!hasPermission) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest
                        .permission.RECORD_AUDIO}, 1);
            }
        }

        if (hasPermission) {
            // 59 is the recorder's maximum length, matching the 59-second countdown; this helper
            // receives the recorder's callbacks.
            audioRecorder = new AudioRecorder(activity, RecordType.AAC, 59, this);
            audioRecorder.startRecord();
        }
    }

    // 结束录音，设置结果并关闭页面
    private void finishWithResult(IMMessage msg) {
        // Clearing the handler stops the timer loop and turns any later onRecordStart into a
        // no-op.
        elapsedMillis = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (activityRef != null) {
            Activity activity = activityRef.get();
            // The result is set only while the activity still exists and is not already finishing;
            // otherwise it is dropped.
            if (activity != null && !activity.isFinishing()) {
                if (msg != null) {
                    Intent data = new Intent();
                    data.putExtra("message", msg);
                    activity.setResult(Activity.RESULT_OK, data);
                } else if (!stopRequested) {
                    // 1005 tells the caller the recording ended without a message.
                    activity.setResult(1005, null);
                }
                activity.finish();
            }
        }
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        if (handler != null) {
            // The timer starts only when the recorder reports that it has started, so
            // elapsedMillis is measured from that moment.
            handler.post(timerTask);
        }
    }


    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {

        // Recordings shorter than one second are dropped with a toast, and the activity finishes
        // without a message.
        if (audioLength < 1000) {
            ToastUtil.showToast(UserSession.getContext().getApplicationContext(), R.string.audio_time_too_short);
            finishWithResult(null);
            return;
        }

        IMMessage audioMsg = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, audioLength, "audio");
        // At the limit, the UI is told to stop and the message waits for finishRecording(true).
        // Earlier recordings finish at once with their message.
        if (isTimeUp(elapsedMillis)) {
            callback.onStop();
            pendingMessage = audioMsg;
        } else {
            finishWithResult(audioMsg);
        }
    }

    @Override
    public void onRecordFail() {
        ToastUtil.showToast(UserSession.getContext().getApplicationContext(), R.string.recording_error);
        finishWithResult(null);
    }

    @Override
    public void onRecordCancel() {
        finishWithResult(null);
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
    }

    /**
     * true finishes with the held message, which is null unless a recording succeeded at the
     * limit. false completes the recorder without cancelling, so its success or fail callback
     * decides what happens next.
     */
    public void finishRecording(boolean sendMessage) {
        if (sendMessage) {
            finishWithResult(pendingMessage);
        } else {
            if (audioRecorder != null) {
                audioRecorder.completeRecord(false);
            }
        }
    }

    /**
     * A timeout sets stopRequested, which suppresses the 1005 result. Without a timeout, a
     * recorder that is still recording returns here after completeRecord(true), and its cancel
     * callback finishes. Otherwise the helper finishes at once.
     */
    public void cancelRecording(boolean isTimeout) {

        if (isTimeout) {
            stopRequested = true;
        }
        if (audioRecorder != null) {
            if (audioRecorder.isRecording()) {
                audioRecorder.completeRecord(true);
                if (!isTimeout) {
                    return;
                }
            }
        }
        finishWithResult(null);
    }
}

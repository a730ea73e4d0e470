/*
 * Process-wide singleton holding the single active incoming urge: its session, message, time and
 * remaining milliseconds. sendUrge() schedules a tone two seconds out unless shouldSuppress()
 * blocks it. recordUrge() then stores an UrgeRecord in the map and the table and starts a
 * 13-second CountDownTimer whose ticks update remainingTime. stopUrge() ends the urge, whether
 * reached from timer finish, from acknowledge() for the matching session, or from the banner. It
 * resets every field, so hasActiveUrge() turns false once sessionId is null. init() builds the
 * SoundPool and reloads urgeRecords from the table, so it has to run before a tone can play.
 */
package im.yixin.b.qiye.module.session.urge;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.UrgeTableHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UrgeManager {
    private UrgeManager() {
    }

    /**
     * Read by the sound runnable: while true, the tone is skipped.
     */
    public boolean suppressed = false;

    /**
     * Tones played for the current urge; reset to 0 when an urge starts or stops.
     */
    public int playCount = 0;
    public AtomicBoolean acknowledged = new AtomicBoolean(false);

    public String sessionId;
    public long urgeTime;
    public IMMessage currentMessage;

    /**
     * Milliseconds left: 12000 at start, then overwritten by each timer tick.
     */
    public long remainingTime;

    private static UrgeManager instance = new UrgeManager();

    public static UrgeManager getInstance() {
        return instance;
    }

    /**
     * Latest urge per session id, mirrored in UrgeTableHelper's table; a newer urge from the same
     * session replaces the entry.
     */
    public Map<String, UrgeRecord> urgeRecords = new HashMap<>();

    CountDownTimer countDownTimer;

    SoundPool soundPool;
    int soundId;
    int streamId;

    /**
     * Uses SoundPool.Builder on Lollipop and later and the legacy constructor before that, then
     * loads the urge tone. A failure here is only printed. The record map is then replaced with
     * the table's contents.
     */
    public void init() {
        try {
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                soundPool = new SoundPool.Builder().setMaxStreams(10).build();
            } else {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }
            soundId = soundPool.load(UserSession.getContext().getApplicationContext(), R.raw.urge_tips, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearRecords();
        List<UrgeRecord> urgeRecordList = UrgeTableHelper.getUrgeList();
        for (UrgeRecord record : urgeRecordList) {
            urgeRecords.put(record.sessionId, record);
        }
    }

    public void clearRecords() {
        urgeRecords.clear();
    }

    /**
     * Makes message the active urge, overwriting any earlier one, and persists its record before
     * restarting the countdown.
     */
    private synchronized void recordUrge(IMMessage message) {
        sessionId = message.getSessionId();
        urgeTime = message.getTime();
        currentMessage = message;

        playCount = 0;
        remainingTime = 12 * 1000;
        acknowledged.set(false);

        UrgeRecord record = new UrgeRecord();
        record.sessionId = sessionId;
        record.time = urgeTime;
        record.uuid = currentMessage.getUuid();
        urgeRecords.put(sessionId, record);
        UrgeTableHelper.insert(record);
        // Cancelling the previous timer keeps an older urge's onFinish from stopping this new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 13 s with 1 s ticks. Each tick stores millisUntilFinished and posts action 3027
        // with the session id; finishing stops the urge without acknowledging it.
        countDownTimer = new CountDownTimer((12 + 1) * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                getInstance().remainingTime = millisUntilFinished;
                RemoteSender.sendRemote(3000, 3027, sessionId);
            }

            @Override
            public void onFinish() {
                stopUrge(false);
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Plays the tone once, only when the device isn't silent and ring is on in the notification
     * settings. Any earlier stream is stopped first so tones don't overlap.
     */
    private Runnable soundRunnable = new Runnable() {
        @Override
        public void run() {

            if (!VersionUtil.isSilent() && NotificationPrefs.getNotificationConfig().ring) {
                stopSound();
                if (soundId >= 0 && !suppressed) {
                    streamId = soundPool.play(soundId, 0.99f, 0.99f, 1, 0, 1);
                    playCount++;
                }
            }
        }
    };

    /**
     * streamId stays 0 until play() returns a stream, and SoundPool.play returns 0 on failure, so
     * there is nothing to stop in either case.
     */
    public void stopSound() {
        if (streamId <= 0) {
            return;
        }

        soundPool.stop(streamId);
    }

    /**
     * True when the session has message notification off in the friend service, or any of the urge
     * toggle, the message-notify toggle (both default on) or multi-device push is off. An empty
     * sessionId skips the mute check.
     */
    public synchronized boolean shouldSuppress(String sessionId) {
        boolean isUrgeOpen = FNPreferences.URGE.getBoolean(true);
        boolean isMsgNotifyOpen = FNPreferences.NOTIFY_TOGGLE.getBoolean(true);
        boolean isMultiplyPushOpen = NotificationConfigHelper.isMultiplyPushOpen();
        boolean sessionMuted = false;
        if (!TextUtils.isEmpty(sessionId)) {
            sessionMuted = !NIMClient.getService(FriendService.class).isNeedMessageNotify(sessionId);
        }

        // suppressed的情况
        // 当前session已被消息免打扰
        // 加急
        // 信息通知
        // 多设备通知
        if (sessionMuted || !isUrgeOpen || !isMsgNotifyOpen || !isMultiplyPushOpen) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recording happens right away while the tone waits 2 s. The urge is recorded and 3026 posted
     * even when suppressed.
     */
    public synchronized void sendUrge(IMMessage message) {
        if (!shouldSuppress(message.getSessionId())) {
            handler.postDelayed(soundRunnable, 2000);
        }
        recordUrge(message);
        RemoteSender.sendRemote(3000, 3026, message.getSessionId());
    }

    /**
     * Only 3026 and 3030 act here, and only with a String payload: they cancel UrgeSender's
     * pending follow-up for that session id. 3027 to 3029 and unknown actions do nothing.
     */
    public static void handleRemote(Remote remote) {
        switch (remote.action) {
            case 3026:
                if (remote.getObject() != null && remote.getObject() instanceof String) {
                    UrgeSender.cancelPending((String) remote.getObject());
                }
                break;
            case 3027:
                break;
            case 3028:
                break;
            case 3029:
                break;
            case 3030:
                if (remote.getObject() != null && remote.getObject() instanceof String) {
                    UrgeSender.cancelPending((String) remote.getObject());
                }
                break;
        }
    }

    public synchronized boolean hasActiveUrge() {
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * With no active urge or a different session, only that session's stored record is dropped and
     * false is returned. For the active session, stopUrge(true) ends the urge and deletes its
     * record. With needRemote, it notifies the other party and then the own account, passing the
     * urged session. It returns true.
     */
    public boolean acknowledge(String sessionId, boolean needRemote) {
        if (!hasActiveUrge() || !TextUtils.equals(this.sessionId, sessionId)) {
            urgeRecords.remove(sessionId);
            UrgeTableHelper.delete(sessionId);
            return false;
        } else {
            // Copied first because stopUrge() nulls this.sessionId.
            String session = this.sessionId;
            stopUrge(true);
            if (needRemote) {
                // 通知对方已经处理
                UrgeNotifier.sendUrgeNotification(sessionId, true, null);
                // 通知自己手机的其他端
                UrgeNotifier.sendUrgeNotification(NimKit.getAccount(), true, session);
            }
            return true;
        }
    }

    /**
     * needAcknowledge also deletes the session's record from the map and the table. Every urge
     * field is reset, the timer and the queued tone are cancelled, and 3030 is posted with the
     * session captured before the reset; that is null when none was active.
     */
    public synchronized void stopUrge(boolean needAcknowledge) {
        stopSound();
        if (needAcknowledge) {
            urgeRecords.remove(sessionId);
            UrgeTableHelper.delete(sessionId);
        }

        String session = sessionId;
        sessionId = null;
        currentMessage = null;
        urgeTime = 0;
        playCount = 0;
        remainingTime = 0;
        acknowledged.set(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacks(soundRunnable);

        RemoteSender.sendRemote(3000, 3030, session);
    }

    /**
     * The id must parse as a long. An empty id, or any exception from parsing or starting the
     * request, gives false. True only means the request was started.
     */
    public static boolean sendUrgeRequest(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            try {
                FNHttpClient.startUrge(Long.parseLong(sessionId));
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}

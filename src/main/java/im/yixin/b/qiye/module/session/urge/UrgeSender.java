/*
 * Handles the server reply to an urge request and reports results through UrgeCallback. On status
 * 0 it tags the message with a reminder extension and push sound, passes it to onUrgeSent and
 * stores the send time. It then records the message uuid and posts a runnable that, 14000 ms
 * later, notifies the own account with isUrge false. Static maps keyed by session id hold those
 * runnables and uuids, so cancelPending(), which UrgeManager.handleRemote calls, can withdraw
 * them. callback and message are set by the caller before onResponse.
 */
package im.yixin.b.qiye.module.session.urge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.res.UrgeResInfo;
import im.yixin.b.qiye.network.http.trans.UrgeQueryTrans;
import im.yixin.b.qiye.nim.NimKit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UrgeSender {
    private Activity activity;

    /**
     * Bound to the looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler(Looper.myLooper());

    public static Map<String, String> pendingUuids = new HashMap<>();
    public static Map<String, Runnable> pendingRunnables = new HashMap<>();
    /**
     * Sessions whose pending uuid was withdrawn by cancelPending().
     */
    public static Set<String> cancelledSessions = new HashSet<>();

    /**
     * Unposts and forgets the delayed runnable; if a uuid was pending, it drops it and marks the
     * session cancelled. An unknown session changes nothing.
     */
    public static void cancelPending(String sessionId) {
        Runnable pendingRunnable = pendingRunnables.get(sessionId);
        if (pendingRunnable != null) {
            pendingRunnables.remove(sessionId);
            handler.removeCallbacks(pendingRunnable);
        }
        if (pendingUuids.containsKey(sessionId)) {
            pendingUuids.remove(sessionId);
            cancelledSessions.add(sessionId);
        }
    }

    public UrgeSender(Activity activity) {
        this.activity = activity;
    }

    public IMMessage message;

    /**
     * remote must carry an UrgeQueryTrans. A failed transaction or any exception, including a
     * wrong type, reports status 3. Server status 1 reports 2, and other statuses report nothing.
     * Nothing is reported without a callback.
     */
    public synchronized void onResponse(Remote remote) {
        if (remote == null) {
            return;
        }
        try {
            UrgeQueryTrans urgeQueryTrans = (UrgeQueryTrans) remote.getObject();
            if (urgeQueryTrans.isSuccess()) {
                UrgeResInfo resInfo = (UrgeResInfo) urgeQueryTrans.getResData();
                if (callback != null) {

                    if (resInfo.getStatus() == 0) {

                        // The reminder extension is what UrgeNotifier.isUrgeMessage reads on the
                        // receiving side.
                        if (message != null) {
                            Map<String, Object> remoteExtension = new HashMap<>();
                            remoteExtension.put("reminder", true);
                            message.setRemoteExtension(remoteExtension);
                            Map<String, Object> pushPayload = new HashMap<>();
                            pushPayload.put("sound", "reminderApnsSound.caf");
                            message.setPushPayload(pushPayload);
                        }
                        callback.onUrgeSent(message);
                        // Send time is stored under the own account plus the target uid in
                        // urge_time_table, even when message is null.
                        UserSession.getContext().getSharedPreferences("urge_time_table", Context.MODE_PRIVATE).edit().putLong(NimKit.getAccount() + "_urge_time_key_" + resInfo.getToUid(), System.currentTimeMillis()).commit();
                        if (message == null) {
                            return;
                        }

                        // Cancelling first replaces any earlier pending follow-up for this session
                        // instead of stacking two.
                        cancelPending(message.getSessionId());
                        pendingUuids.put(message.getSessionId(), message.getUuid());
                        Runnable pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Reads the message field when it runs, so a message assigned in
                                // the meantime decides the session id sent.
                                UrgeNotifier.sendUrgeNotification(NimKit.getAccount(), false, message.getSessionId());
                            }
                        };
                        pendingRunnables.put(message.getSessionId(), pendingRunnable);
                        handler.postDelayed(pendingRunnable, (12 + 2) * 1000L);
                    } else if (resInfo.getStatus() == 1) {
                        callback.onStatus(2);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onStatus(3);
                }
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onStatus(3);
            }
        }
    }

    /**
     * Must be set for any result to be reported.
     */
    public UrgeCallback callback;

    /**
     * onStatus gets 2 for server status 1 and 3 for failures; onUrgeSent gets the tagged message,
     * or null when none was set.
     */
    public interface UrgeCallback {
        void onStatus(int status);

        void onUrgeSent(IMMessage message);
    }
}

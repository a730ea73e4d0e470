// Stands in for the NetEase IM SDK (NIM): audio/video calls. Calls are a device and a media service that
// can't be had here: this keeps the current call and the observers, reports through the callbacks and
// tells the call-state observers when a call is established (answered here, or by the other account,
// which the server side plays: NimServer.deliverCallAnswer, deliverHangUp).
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.server.NimServer;

import java.util.ArrayList;
import java.util.List;

public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private long currentChatId;
    private boolean localAudioMuted;
    private boolean speaker;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public long getCurrentChatId() {
        return currentChatId;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    /**
     * Places a call: it becomes the current one, the server has it for the other account to answer, and the
     * callback gets it on the main thread.
     */
    public void call2(String account, AVChatType type, final AVChatCallback<AVChatData> callback) {
        currentChatId = System.currentTimeMillis();
        final AVChatData data = new AVChatData(currentChatId, account, type);
        NimServer.placeCall(data);
        if (callback != null) {
            NimCore.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * Takes an incoming call: it becomes the current one; the callback hears success on the main thread, then
     * the call-state observers hear that the call is established.
     */
    public void accept2(long chatId, final AVChatCallback<Void> callback) {
        currentChatId = chatId;
        if (callback != null) {
            NimCore.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
        established(null);
    }

    /**
     * The call is through: the call-state observers hear, on the main thread, that the other account
     * (when given) joined and that the call is established. The server side calls this when the other
     * account answers a call placed here.
     */
    public void established(final String account) {
        final List<AVChatStateObserver> observers;
        synchronized (stateObservers) {
            observers = new ArrayList<>(stateObservers);
        }
        NimCore.post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver o : observers) {
                    if (account != null) {
                        o.onUserJoined(account);
                    }
                    o.onCallEstablished();
                }
            }
        });
    }

    /** Sends a control command to the other side: succeeds for the current call, fails (code 404) otherwise. */
    public void sendControlCommand(final long chatId, byte command, final AVChatCallback<Void> callback) {
        if (callback != null) {
            NimCore.post(new Runnable() {
                @Override
                public void run() {
                    if (chatId != 0 && chatId == currentChatId) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(404);
                    }
                }
            });
        }
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    /** There is no camera here, so there is nothing to switch. */
    public void switchCamera() {
    }

    /** No video is captured here; the renderer stays blank. */
    public void setupLocalVideoRender(AVChatSurfaceViewRenderer renderer) {
    }

    /** No video arrives here; the renderer stays blank. */
    public void setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer renderer) {
    }

    /** Ends the call, here and on the server: it is no longer current; the callback hears success on the main thread. */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        if (chatId == currentChatId) {
            currentChatId = 0;
        }
        NimServer.endCall(chatId);
        if (callback != null) {
            NimCore.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        synchronized (stateObservers) {
            if (register) {
                stateObservers.add(observer);
            } else {
                stateObservers.remove(observer);
            }
        }
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        NimCore.observe("avchatHangUp", observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        NimCore.observe("avchatCalleeAck", observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        NimCore.observe("avchatControl", observer, register);
    }

    /** An account calls this one: the observer gets the call's data (the server's deliverIncomingCall). */
    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        NimCore.observe("avchatIncomingCall", observer, register);
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
        NimCore.observe("avchatOnlineAck", observer, register);
    }
}

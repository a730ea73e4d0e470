// Stands in for the NetEase IM SDK (NIM): audio/video calls. Calls are a device and a media service that
// can't be had here: this keeps the current call and the observers and reports through the callbacks.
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

    /** Places a call: it becomes the current one and the callback gets it on the main thread. No one answers here. */
    public void call2(String account, AVChatType type, final AVChatCallback<AVChatData> callback) {
        currentChatId = System.currentTimeMillis();
        final AVChatData data = new AVChatData(currentChatId, account, type);
        if (callback != null) {
            NimCore.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    /** Takes an incoming call: it becomes the current one; the callback hears success on the main thread. */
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

    /** Ends the call: it is no longer current; the callback hears success on the main thread. */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        if (chatId == currentChatId) {
            currentChatId = 0;
        }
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

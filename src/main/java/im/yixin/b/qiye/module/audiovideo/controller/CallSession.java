package im.yixin.b.qiye.module.audiovideo.controller;

import android.app.Activity;
import android.content.Context;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.concurrent.atomic.AtomicBoolean;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * One one-to-one call as the call screen drives it: placing or accepting it, and ending it once.
 * connectTime is when the call got through (elapsed realtime, 0 before); calleeAgreed is set when
 * the callee accepts an outgoing call.
 */
public class CallSession {

    private static final String TAG = "CallSession";

    private final Context context;
    private AVChatData callData;
    private boolean closed;

    public long connectTime;

    public final AtomicBoolean calleeAgreed = new AtomicBoolean(false);

    public CallSession(Context context, AVChatData callData) {
        this.context = context;
        this.callData = callData;
    }

    /**
     * Whether the call has been left (hung up or finished).
     */
    public boolean isReleased() {
        return closed;
    }

    public AVChatData getCallData() {
        return callData;
    }

    /**
     * Places the call; on success the call's data becomes this session's.
     */
    public void call(String account, AVChatType type, final AVChatCallback<AVChatData> callback) {
        AVChatManager.getInstance().call2(account, type, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                callData = data;
                if (closed) {
                    AVChatManager.getInstance().hangUp2(data.getChatId(), null);
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
    }

    /**
     * Answers the incoming call of this session.
     */
    public void accept(AVChatCallback<Void> callback) {
        if (callData != null) {
            AVChatManager.getInstance().accept2(callData.getChatId(), callback);
        }
    }

    /**
     * Leaves the call; reason says why (for example 1: the other side hung up, 3: rejected, 6:
     * busy). Only the first call has an effect.
     */
    public void hangUp(int reason) {
        if (closed) {
            return;
        }
        closed = true;
        LogUtil.logInfo(TAG, "hang up, reason " + reason);
        if (callData != null) {
            AVChatManager.getInstance().hangUp2(callData.getChatId(), null);
        }
    }

    /**
     * Ends the call from this side (hung up, no answer, a phone call, refused permissions).
     */
    public void finishCall(int reason) {
        hangUp(reason);
    }

    /**
     * The call could not be set up; the user is told, the call ends and the call screen closes.
     */
    public void reportFailure(int code) {
        LogUtil.logWarnMessage(TAG, "call failed, code " + code);
        ToastUtil.showToast(context, "通话连接失败");
        finishCall(code);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}

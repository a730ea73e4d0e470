package im.yixin.b.qiye.module.audiovideo.receiver;

import com.netease.nimlib.sdk.avchat.AVChatCallback;

import im.yixin.b.qiye.common.log.LogUtil;

/**
 * The phone's call state as IncomingCallReceiver last saw it. When a phone call makes the receiver
 * hang up the audio/video call, HangUpCallback tells the call screen.
 */
public class AutoHangUpManager {

    public static final class Holder {
        public static final AutoHangUpManager instance = new AutoHangUpManager();
    }

    public enum CallState {
        IDLE, INCOMING_CALL, DIALING_OUT, DIALING_IN
    }

    /**
     * 0 idle, 1 ringing, 2 off hook.
     */
    public int phoneState;

    public CallState stateEnum = CallState.IDLE;

    public class HangUpCallback implements AVChatCallback<Void> {

        @Override
        public void onSuccess(Void result) {
            PhoneCallStateObserver.Holder.INSTANCE.notifyAutoHangUp(phoneState);
        }

        @Override
        public void onFailed(int code) {
            LogUtil.logWarnMessage("AutoHangUpManager", "hang up for phone call failed, code " + code);
            PhoneCallStateObserver.Holder.INSTANCE.notifyAutoHangUp(phoneState);
        }

        @Override
        public void onException(Throwable exception) {
            LogUtil.logWarn("AutoHangUpManager", "hang up for phone call failed", exception);
            PhoneCallStateObserver.Holder.INSTANCE.notifyAutoHangUp(phoneState);
        }
    }
}

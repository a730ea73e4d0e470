/*
 * Decides whether a new call may start, based on a static in-app call state set by setCallState
 * and on the phone's own call state. It shows a toast for each reason it refuses.
 */
package im.yixin.b.qiye.module.audiovideo;

import android.content.Context;
import android.telephony.TelephonyManager;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;

public final class CallStateGuard {
    // 0: idle, 1: audio call, 2: video call
    private static int callState;

    public static void setCallState(int state) {
        callState = state;
    }

    public static boolean canStartCall(boolean force) {
        Context context = UserSession.getContext();
        boolean allowedStartCall = true;
        // During an audio call, force lets the new call through; a video call refuses it whatever
        // force is.
        if (callState == 1) {
            if (!force) {
                ToastUtil.showToast(context, "您在网络通话中，请稍后再试");
                allowedStartCall = false;
            }
        } else if (callState == 2) {
            ToastUtil.showToast(context, "您在视频通话中，请稍后再试");
            allowedStartCall = false;
        }
        // The phone check runs even after a refusal above, so two toasts can appear. A ringing or
        // off-hook phone both refuse the call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean inPhoneCall = TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState()
                || TelephonyManager.CALL_STATE_RINGING == tm.getCallState();
        if (inPhoneCall) {
            ToastUtil.showToast(context, "拨打电话中，无法发起通话");
            allowedStartCall = false;
        }
        return allowedStartCall;
    }
}

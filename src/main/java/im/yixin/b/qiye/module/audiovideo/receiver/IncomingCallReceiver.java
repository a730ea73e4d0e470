/*
 * Turns phone-state broadcasts into a call state on the shared AutoHangUpManager singleton, and
 * hangs up the current audio/video chat whenever a phone call is ringing or in progress. The
 * receiver writes phoneState and stateEnum on the manager directly. phoneState is kept between
 * broadcasts so that an off-hook event can tell whether it followed idle (an outgoing call) or
 * ringing (an incoming call).
 */
package im.yixin.b.qiye.module.audiovideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.avchat.AVChatManager;

import im.yixin.b.qiye.common.log.LogUtil;

public class IncomingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            AutoHangUpManager manager = AutoHangUpManager.Holder.instance;
            LogUtil.logDebug("PhoneCallStateObserver", "onCallStateChanged, now state =" + state);
            // Reset first, so a missing or unknown state extra falls through as IDLE and causes no
            // hang-up.
            manager.stateEnum = AutoHangUpManager.CallState.IDLE;
            // phoneState: 0 idle, 1 ringing, 2 off hook
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                manager.phoneState = 0;
                manager.stateEnum = AutoHangUpManager.CallState.IDLE;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                manager.phoneState = 1;
                manager.stateEnum = AutoHangUpManager.CallState.INCOMING_CALL;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Read the previous value before overwriting it. For example, ringing (1) then
                // off-hook gives DIALING_IN, and idle (0) then off-hook gives DIALING_OUT. A
                // repeated off-hook (previous value 2) matches neither branch and stays IDLE from
                // the reset above.
                int lastPhoneState = manager.phoneState;
                manager.phoneState = 2;
                if (lastPhoneState == 0) {
                    manager.stateEnum = AutoHangUpManager.CallState.DIALING_OUT;
                } else if (lastPhoneState == 1) {
                    manager.stateEnum = AutoHangUpManager.CallState.DIALING_IN;
                }
            }
            LogUtil.logInfo("PhoneCallStateObserver", "notify phone state changed, state=" + manager.stateEnum.name());
            // Any non-idle state ends the chat. The callback is an inner-class instance bound to
            // this same manager.
            if (manager.stateEnum != AutoHangUpManager.CallState.IDLE) {
                // a phone call ends the current audio/video chat
                AVChatManager.getInstance().hangUp2(AVChatManager.getInstance().getCurrentChatId(),
                        manager.new HangUpCallback());
            }
        }
    }
}

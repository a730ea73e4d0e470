package im.yixin.b.qiye.module.audiovideo.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.b.qiye.module.audiovideo.controller.CallSession;
import im.yixin.b.qiye.module.audiovideo.controller.CallStatusManager;
import im.yixin.b.qiye.module.audiovideo.listener.AVChatEventListener;
import im.yixin.qiye.R;

/**
 * What the audio and the video call screens share: the call they show, the other side's name, a
 * tip, the call time, the area of the answer / reject keys, and keys that end the call. The tip
 * tells why a call that the other side rejected, found busy or left unanswered ends.
 */
public abstract class CallView implements CallStatusManager.Listener {

    protected final Activity activity;
    protected final View root;
    protected final AVChatEventListener listener;
    private final String displayName;

    public String account;
    public AVChatData callData;
    public CallSession callController;
    public Chronometer chronometer;

    protected TextView nameView;
    protected TextView tipView;
    protected View ringingArea;

    protected CallView(Activity activity, View root, AVChatData callData, String displayName, CallSession callController,
                       AVChatEventListener listener) {
        this.activity = activity;
        this.root = root;
        this.callData = callData;
        this.displayName = displayName;
        this.callController = callController;
        this.listener = listener;
        CallStatusManager.getInstance().observe(this);
    }

    @Override
    public void onStatus(CallStatusManager.CallStatus status) {
        if (tipView == null) {
            return;
        }
        if (status == CallStatusManager.CallStatus.PEER_BUSY) {
            showTip(R.string.avchat_peer_busy);
        } else if (status == CallStatusManager.CallStatus.PEER_REJECT) {
            showTip(R.string.avchat_peer_reject);
        } else if (status == CallStatusManager.CallStatus.NO_RESPONSE) {
            showTip(R.string.avchat_no_pick_up);
        }
    }

    public void showTip(int resId) {
        tipView.setText(resId);
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * The name shown: the display name, else the account.
     */
    protected void showName() {
        nameView.setText(!TextUtils.isEmpty(displayName) ? displayName : account);
    }

    /**
     * A key that ends the call with the reason (0 hang up, 3 reject) and closes the screen.
     */
    protected CallToggleView endKey(String label, final int reason) {
        CallToggleView key = new CallToggleView(activity, label);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callController.finishCall(reason);
                activity.finish();
            }
        });
        return key;
    }

    /**
     * The time runs from connectTime, or from now when the call has none.
     */
    protected void startTime() {
        long base = callController.connectTime > 0 ? callController.connectTime : SystemClock.elapsedRealtime();
        chronometer.setBase(base);
        chronometer.start();
    }

    protected void sendCommand(byte command) {
        AVChatData data = callController.getCallData();
        if (data != null) {
            AVChatManager.getInstance().sendControlCommand(data.getChatId(), command, null);
        }
    }
}

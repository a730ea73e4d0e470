/*
 * Builds and drives the audio call screen's views in code. initViews builds the column into the
 * layout area once and must run before setupViews, showConnected and the visibility setters,
 * because they all use the views it makes. The mode field decides what the ring keys do. For a
 * ringing call they accept or end the call through the CallSession. For a request to switch to
 * video they answer the peer with a command byte, then either go to video through the listener or
 * go back to the connected audio view. The mute and speaker keys flip the SDK setting and the key
 * state together.
 */
package im.yixin.b.qiye.module.audiovideo.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.b.qiye.module.audiovideo.constant.CallMode;
import im.yixin.b.qiye.module.audiovideo.controller.CallSession;
import im.yixin.b.qiye.module.audiovideo.listener.AVChatEventListener;
import im.yixin.qiye.R;

/**
 * The audio call screen, built into the avchat_audio_layout area: the other side's name, a tip,
 * the call time, mute / speaker / switch-to-video / hang-up keys, and answer / reject keys while
 * ringing. In INCOMING_AUDIO_TO_VIDEO mode answer and reject answer the other side's request to
 * switch to video.
 */
public class AudioCallView extends CallView {

    /**
     * Command bytes sent to the other side: 5 asks to switch to video, 6 agrees, 7 refuses.
     */
    private static final byte CMD_AGREE_SWITCH_TO_VIDEO = 6;
    private static final byte CMD_REJECT_SWITCH_TO_VIDEO = 7;
    private static final byte CMD_ASK_SWITCH_TO_VIDEO = 5;

    public CallMode mode = CallMode.AUDIO;
    public CallToggleView micView;
    public CallToggleView speakerView;

    private View switchView;
    private View controlArea;

    public AudioCallView(Activity activity, View root, AVChatData callData, String displayName, CallSession callController,
                         AVChatEventListener listener) {
        super(activity, root, callData, displayName, callController, listener);
    }

    /**
     * Builds the views once.
     */
    public void initViews() {
        // initViews sets nameView, so a non-null nameView means the views exist; building again
        // would add a second column to the area.
        if (nameView != null) {
            return;
        }
        ViewGroup area = (ViewGroup) root.findViewById(R.id.avchat_audio_layout);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView = new TextView(activity);
        nameView.setTextSize(22);
        column.addView(nameView);
        tipView = new TextView(activity);
        column.addView(tipView);
        chronometer = new Chronometer(activity);
        column.addView(chronometer);

        LinearLayout controls = new LinearLayout(activity);
        micView = new CallToggleView(activity, "静音");
        micView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key's own state decides: a tap mutes when the key is not ACTIVE, then the
                // key is set to match, so the SDK and the key stay in step.
                boolean mute = micView.getState() != VoiceState.ACTIVE;
                AVChatManager.getInstance().muteLocalAudio(mute);
                micView.setState(mute ? VoiceState.ACTIVE : VoiceState.INACTIVE);
            }
        });
        controls.addView(micView);
        speakerView = new CallToggleView(activity, "免提");
        speakerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the mute key: the speaker goes on when the key is not ACTIVE, and
                // the key follows.
                boolean on = speakerView.getState() != VoiceState.ACTIVE;
                AVChatManager.getInstance().setSpeaker(on);
                speakerView.setState(on ? VoiceState.ACTIVE : VoiceState.INACTIVE);
            }
        });
        controls.addView(speakerView);
        CallToggleView switchToggle = new CallToggleView(activity, "切换视频");
        switchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks; mode stays AUDIO while the tip waits for the other side's answer.
                sendCommand(CMD_ASK_SWITCH_TO_VIDEO);
                showTip(R.string.avchat_wait_recieve);
            }
        });
        switchView = switchToggle;
        controls.addView(switchToggle);
        controls.addView(endKey("挂断", 0));
        controlArea = controls;
        column.addView(controls);

        LinearLayout ringing = new LinearLayout(activity);
        CallToggleView reject = new CallToggleView(activity, "拒绝");
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a switch request, reject refuses only the video request and returns to the
                // connected audio view; otherwise it ends the call with reason 3 (rejected) and
                // closes the screen.
                if (mode == CallMode.INCOMING_AUDIO_TO_VIDEO) {
                    sendCommand(CMD_REJECT_SWITCH_TO_VIDEO);
                    mode = CallMode.AUDIO;
                    showConnected();
                } else {
                    callController.finishCall(3);
                    activity.finish();
                }
            }
        });
        ringing.addView(reject);
        CallToggleView accept = new CallToggleView(activity, "接听");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing sets mode to VIDEO before the listener swaps in the video views. A
                // plain ringing call is answered through the session, and the ring keys hide only
                // once the SDK confirms.
                if (mode == CallMode.INCOMING_AUDIO_TO_VIDEO) {
                    sendCommand(CMD_AGREE_SWITCH_TO_VIDEO);
                    mode = CallMode.VIDEO;
                    listener.onSwitchToVideo();
                } else {
                    callController.accept(new AVChatCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            setRingingVisible(false);
                        }

                        @Override
                        public void onFailed(int code) {
                            // A failed answer goes through the session, which tells the user and
                            // ends the call.
                            callController.reportFailure(code);
                            activity.finish();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            // An exception carries no code, so -1 is passed on.
                            callController.reportFailure(-1);
                            activity.finish();
                        }
                    });
                }
            }
        });
        ringing.addView(accept);
        ringingArea = ringing;
        column.addView(ringing);
        area.addView(column);
    }

    /**
     * Fills the views for the current mode: name, and while an incoming call rings only the
     * answer and reject keys.
     */
    public void setupViews() {
        showName();
        // Only INCOMING_AUDIO_CALLING hides the call keys. The ring keys show only in that mode
        // here, so a switch request needs setRingingVisible(true) to offer answer and reject.
        boolean ringingCall = mode == CallMode.INCOMING_AUDIO_CALLING;
        controlArea.setVisibility(ringingCall ? View.GONE : View.VISIBLE);
        setRingingVisible(ringingCall);
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRingingVisible(boolean visible) {
        ringingArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTimeVisible(boolean visible) {
        chronometer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With a headset plugged in the speaker is off and can't be turned on.
     */
    public void setHeadsetState(boolean plugged) {
        // Turning the speaker off before disabling the key keeps the SDK and the key in step;
        // unplugging enables the key again but leaves the speaker off.
        if (plugged) {
            AVChatManager.getInstance().setSpeaker(false);
            speakerView.setState(VoiceState.INACTIVE);
        }
        speakerView.setActive(!plugged);
    }

    /**
     * The call is through: the time runs from connectTime and the call keys show.
     */
    public void showConnected() {
        // Runs both when the call gets through and after refusing a video switch, so it sets every
        // area rather than rely on the ringing layout.
        tipView.setVisibility(View.GONE);
        setRingingVisible(false);
        controlArea.setVisibility(View.VISIBLE);
        setSwitchVisible(true);
        setTimeVisible(true);
        startTime();
    }
}

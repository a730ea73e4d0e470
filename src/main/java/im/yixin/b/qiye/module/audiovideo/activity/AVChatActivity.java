/*
 * Runs one audio or video call screen for both outgoing and incoming calls. The static launchers
 * pack the peer, call type and a source code into the intent; onCreate reads them back, builds a
 * CallSession shared by an AudioCallView and a VideoCallView, shows the matching layout and, for
 * outgoing calls, places the call. SDK observers registered in initialize then drive the call:
 * join results, establishment, hang-up, callee acks, control commands, ring timeout, answers on
 * other devices and local phone calls, most ending in a CallSession call and finish(). The static
 * sRedirectToMain flag links the launchers to onCreate. onDestroy unregisters the observers and
 * resets the shared call state, and the call can also shrink into a floating view from a bound
 * FloatingViewService.
 */
package im.yixin.b.qiye.module.audiovideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.floatingview.FloatingView;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.AVChatLauncher;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.audiovideo.constant.CallMode;
import im.yixin.b.qiye.module.audiovideo.controller.CallSession;
import im.yixin.b.qiye.module.audiovideo.controller.CallStatusManager;
import im.yixin.b.qiye.module.audiovideo.listener.AVChatEventListener;
import im.yixin.b.qiye.module.audiovideo.listener.AVChatSessionListener;
import im.yixin.b.qiye.module.audiovideo.listener.AVChatTimeoutObserver;
import im.yixin.b.qiye.module.audiovideo.notification.CallChannelUtil;
import im.yixin.b.qiye.module.audiovideo.notification.CallNotificationHelper;
import im.yixin.b.qiye.module.audiovideo.receiver.PhoneCallStateObserver;
import im.yixin.b.qiye.module.audiovideo.service.FloatingViewService;
import im.yixin.b.qiye.module.audiovideo.ui.AudioCallRequestCallback;
import im.yixin.b.qiye.module.audiovideo.ui.AudioCallView;
import im.yixin.b.qiye.module.audiovideo.ui.VideoCallRequestCallback;
import im.yixin.b.qiye.module.audiovideo.ui.VideoCallView;
import im.yixin.b.qiye.module.audiovideo.ui.VoiceState;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;

import java.lang.reflect.Method;
import java.util.List;

public class AVChatActivity extends TActionBarActivity implements AVChatEventListener, VideoCallView.Callback {
    /**
     * Audio layout is shown alone, while the video and surface layouts are shown or hidden
     * together; every layout switch below keeps that pairing.
     */
    private View audioLayout;
    private View videoLayout;
    private View surfaceLayout;

    /**
     * Both views are built in initialize whatever the starting call type, because control commands
     * and onSwitchToVideo move the screen between them mid-call.
     */
    private AudioCallView audioUi;
    private VideoCallView videoUi;

    /**
     * Comes from the intent only for source 0; the hang-up and online-ack observers overwrite it
     * with controller or video view data, so it can change after onCreate.
     */
    private AVChatData callData;
    /**
     * Set only for source 1 (outgoing); onSwitchToVideo and the notification helper fall back to
     * it when callData is null.
     */
    private String account;
    private String displayName;
    /**
     * Compared against both AVChatType values and CallMode.AUDIO.value; control commands 6 and 8
     * and onSwitchToVideo change it mid-call.
     */
    private int callType;
    /**
     * Same object as callSession; both are assigned in initialize.
     */
    CallSession callController;
    /**
     * The call as other screens see it: TActionBarActivity brings this screen back while it is not
     * released.
     */
    public CallSession callSession;
    private CallNotificationHelper notificationHelper;
    private View rootView;
    /**
     * True for incoming calls; it picks the finishCall code on timeout and is passed to the
     * timeout observer on registration.
     */
    boolean inCalling = false;
    /**
     * Set once the SDK reports the call established; every notification update passes it along.
     */
    private boolean callEstablished = false;
    /**
     * Set by the finish override so that onStop, which also runs while the screen closes, does not
     * post the background notification.
     */
    private boolean finishing = false;
    /**
     * Static, so it survives across instances: the launchers clear it, onDestroy sets it back, and
     * onCreate redirects to MainActivity while it is true.
     */
    private static boolean sRedirectToMain = true;
    /**
     * Null until FloatingViewService connects; onDestroy clears it when it unbinds.
     */
    public FloatingView floatingView;
    /**
     * Non-null only while bound to FloatingViewService; onDestroy uses it to decide whether to
     * unbind.
     */
    private ServiceConnection floatingConnection;
    /**
     * 状态监听的注册
     */
    private AVChatSessionListener avChatStateObserver = new AVChatSessionListener() {

        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
            // Code 200 means the join worked; any other code ends the call with a mapped failure
            // code: 101 reports 19, 417 reports 14, and anything else, for example 500, reports 8.
            LogUtil.logVerbose("AVChatActivity", "result code->" + code);
            if (code == 200) {
                LogUtil.logInfo("AVChatActivity", "onConnectServer success");
            } else {
                if (code == 101) {
                    callController.reportFailure(19);
                } else if (code == 417) {
                    callController.reportFailure(14);
                } else {
                    callController.reportFailure(8);
                }
            }

        }

        @Override
        public void onUserJoined(String account) {
            // Only the video view tracks remote users; audio calls ignore joins.
            if (callType == AVChatType.VIDEO.getValue()) {
                videoUi.addRemoteUser(account);
            }
        }

        @Override
        public void onUserLeave(String account, int event) {
            // Any peer leave ends the call with code 0 and closes the screen, whatever the event
            // value.
            callController.finishCall(0);
            finish();
        }

        @Override
        public void onCallEstablished() {
            LogUtil.logVerbose("AVChatActivity", "onCallEstablished");

            // Unregisters the no-response timeout, so noResponseObserver cannot end a call that
            // has already connected.
            AVChatTimeoutObserver.Holder.INSTANCE.observe(noResponseObserver, false, inCalling);
            // Keeps the first connect time, so a second establishment callback does not restart
            // the measured duration.
            if (callController.connectTime == 0) {
                callController.connectTime = SystemClock.elapsedRealtime();
            }
            if (callType == AVChatType.AUDIO.getValue()) {
                audioUi.showConnected();
            } else {
                // Video calls show the local preview only if AudioVideoManager reports video
                // enabled, then start drawing frames.
                videoUi.setPreviewVisible(AudioVideoManager.isVideoEnabled());
                videoUi.startRendering();
            }
            callEstablished = true;
        }

        @Override
        public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
            super.onNetworkQuality(account, quality, stats);
            // Quality values above 2 raise a toast. The prefix is "当前" when the reported account
            // is the logged-in user and "对方" otherwise; for example quality 3 for the peer toasts
            // the "对方" message.
            if (quality > 2) {
                ToastUtil.showToast(getContext(), String.format("%s网络较差，可能会影响通话质量", UserSession.getAccount().equals(account) ? "当前" : "对方"));
            }
        }

        @Override
        public void onLowStorageSpaceWarning(long chatId) {
        }


        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
            return true;
        }

        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
            return true;
        }

        @Override
        public void onAudioRecordingCompletion(String filePath) {

        }

        @Override
        public void onAVRecordingCompletion(String account, String filePath) {

        }
    };

    /**
     * 挂断电话广播接收者
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent hangUp) {
            // 需要判断是否是当前的会话
            callData = callController.getCallData();
            // Hang-ups for any other chat id are ignored.
            if (callData == null || callData.getChatId() != hangUp.getChatId()) {
                return;
            }
            LogUtil.logVerbose("avchat_hangup", "event=" + hangUp.getEvent());

            // After the hang-up, the shared call status is reset, the launcher is disabled and the
            // guard state is cleared before the screen closes. finish() runs before the
            // notification refresh, so onStop sees finishing and skips its own update.
            callController.hangUp(1);

            CallStatusManager.getInstance().reset();
            AVChatLauncher.Holder.INSTANCE.enabled = false;//通话生命周期结束
            CallStateGuard.setCallState(0);
            finish();
            refreshNotification();
        }
    };

    /**
     * 接收到对方接受通话的通知
     */
    Observer<AVChatCalleeAckEvent> calleeAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            LogUtil.logVerbose("callAckObserver", String.format("event=%d", ackInfo.getEvent().ordinal()));
            // A local variable that shadows the field, so this observer leaves the activity's
            // callData unchanged.
            AVChatData callData = callController.getCallData();
            if (callData == null || callData.getChatId() != ackInfo.getChatId()) {
                return;
            }
            // Clears any earlier status before the busy or reject status is set.
            CallStatusManager.getInstance().reset();

            // Busy and reject both hang up at once, with codes 6 and 3, but close the screen only
            // 3000 ms later. Until then it stays open with the PEER_BUSY or PEER_REJECT status
            // set.
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.PEER_BUSY);
                callController.hangUp(6);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.PEER_REJECT);
                callController.hangUp(3);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                // Agreement only raises the flag; the UI switches later in onCallEstablished.
                callController.calleeAgreed.set(true);
            }
        }
    };

    /**
     * 呼叫无人接听时的处理
     */
    Observer<Integer> noResponseObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            // 无人接听
            callController.finishCall(inCalling ? 2 : 4);
            if (inCalling) {
                finish();
            } else {
                // 主动拨打，自动挂断，并提示状态
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.NO_RESPONSE);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }

        }
    };

    /**
     * 控制通知
     */
    Observer<AVChatControlEvent> controlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {
            // Matches against the SDK's current chat id rather than the controller's call data, as
            // the other observers do.
            if (AVChatManager.getInstance().getCurrentChatId() != netCallControlNotification.getChatId()) {
                return;
            }

            // 按控制指令切换通话界面
            switch (netCallControlNotification.getControlCommand()) {
                // Clears peerVideoOff and hides whichever cover sits over the peer's render, large
                // or small view, depending on peerInLargeView.
                case 3:
                    if (callType == AVChatType.VIDEO.getValue()) {
                        videoUi.peerVideoOff = false;
                        if (videoUi.peerInLargeView) {
                            videoUi.largeCoverView.setVisibility(View.GONE);
                        } else {
                            videoUi.smallCoverView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 4:
                    if (callType == AVChatType.VIDEO.getValue()) {
                        videoUi.showRemoteNoVideoTip();
                    }
                    break;
                case 5:
                    // Hides the video layouts and turns the audio layout into an incoming switch
                    // request: INCOMING_AUDIO_TO_VIDEO mode, request tip, no switch button,
                    // ringing shown.
                    videoLayout.setVisibility(View.GONE);
                    surfaceLayout.setVisibility(View.GONE);

                    audioLayout.setVisibility(View.VISIBLE);
                    audioUi.mode = CallMode.INCOMING_AUDIO_TO_VIDEO;
                    audioUi.setupViews();
                    audioUi.showTip(R.string.avchat_audio_call_request);
                    audioUi.setSwitchVisible(false);
                    audioUi.setRingingVisible(true);
                    break;
                case 6:
                    // Only callType and the video view's remote account change; the layouts are
                    // left as they are.
                    callType = AVChatType.VIDEO.getValue();

                    videoUi.setRemoteAccount(netCallControlNotification.getAccount());
                    break;
                case 7:
                    // Returns to the connected audio layout and toasts the rejected switch,
                    // without changing callType.
                    videoLayout.setVisibility(View.GONE);
                    surfaceLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    audioUi.showConnected();
                    ToastUtil.showToast(AVChatActivity.this, R.string.avchat_switch_video_reject);
                    break;
                case 8:
                    // Full switch to audio: callType changes, the local preview is made invisible,
                    // and the mic and speaker toggles are set from the SDK's current mute and
                    // speaker state.
                    callType = AVChatType.AUDIO.getValue();

                    videoLayout.setVisibility(View.GONE);
                    surfaceLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    videoUi.localView.setVisibility(View.INVISIBLE);
                    VoiceState mic = AVChatManager.getInstance().isLocalAudioMuted() ? VoiceState.ACTIVE : VoiceState.INACTIVE;
                    boolean speakerEnabled = AVChatManager.getInstance().speakerEnabled();
                    VoiceState speaker = speakerEnabled ? VoiceState.ACTIVE : VoiceState.INACTIVE;
                    audioUi.showConnected();
                    audioUi.micView.setState(mic);
                    audioUi.speakerView.setState(speaker);
                    break;
                case 9:
                    // Ends the call with code 6 but leaves the screen open.
                    callController.finishCall(6);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 自己其他端是否处理接听事件
     */
    Observer<AVChatOnlineAckEvent> onlineAckObserver = new Observer<AVChatOnlineAckEvent>() {
        @Override
        public void onEvent(AVChatOnlineAckEvent ackInfo) {
            // Audio calls read the call data from the controller and video calls read it from the
            // video view; this overwrites the field.
            if (callType == AVChatType.AUDIO.getValue()) {
                callData = callController.getCallData();
            } else {
                callData = videoUi.callData;
            }
            if (callData == null || callData.getChatId() != ackInfo.getChatId()) {
                return;
            }

            // Client type codes map to platform names, e.g. 4 gives "通话已在Windows端被接听" for an agree
            // event. Unknown codes leave client null, so no toast appears, but the screen still
            // closes.
            String client = null;
            switch (ackInfo.getClientType()) {
                case 1:
                    client = "Android";
                    break;
                case 2:
                    client = "iOS";
                    break;
                case 4:
                    client = "Windows";
                    break;
                case 16:
                    client = "Web";
                    break;
                case 64:
                    client = "Mac";
                    break;
                default:
                    break;
            }
            if (client != null) {
                String option = ackInfo.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE ? "接听" : "拒绝";
                String tip = "通话已在" + client + "端被" + option;
                ToastUtil.showToast(AVChatActivity.this, tip);
            }
            finish();
        }
    };

    /**
     * 自己的电话监听
     */
    Observer<Integer> autoHangUpObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer code) {
            // A local phone call ends this call with code 21 and closes the screen.
            callController.finishCall(21);
            finish();
        }
    };

    /**
     * 启动呼出的页面
     *
     * @param context     上下文
     * @param account     目标帐号
     * @param displayName 显示名字
     */
    public static void startOutgoingCall(Context context, String account, String displayName, final int audioOrVideo) {
        // Clears the redirect flag before the start so that the new instance's onCreate shows the
        // call instead of jumping to MainActivity.
        sRedirectToMain = false;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, AVChatActivity.class);
        intent.putExtra("KEY_ACCOUNT", account);
        intent.putExtra("KEY_DISPLAY_NAME", displayName);
        intent.putExtra("KEY_IN_CALLING", false);
        intent.putExtra("KEY_CALL_TYPE", audioOrVideo);
        // Source 1 makes onCreate read KEY_ACCOUNT and KEY_CALL_TYPE.
        intent.putExtra("source", 1);
        context.startActivity(intent);
    }

    /**
     * 启动呼入的页面
     *
     * @param context    上下文
     * @param data       通话数据
     * @param callerName 呼入者
     */
    public static void startIncomingCall(final Context context, AVChatData data, String callerName, int source) {
        // The caller picks the source, but onCreate reads KEY_CALL_CONFIG only when it is 0; any
        // other value leaves callData null.
        sRedirectToMain = false;
        Intent intent = new Intent();
        intent.setClass(context, AVChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_CALL_CONFIG", data);
        intent.putExtra("KEY_DISPLAY_NAME", callerName);
        intent.putExtra("KEY_IN_CALLING", true);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * Uses source 3, which onCreate's switch ignores. It does not clear sRedirectToMain, so this
     * shows the call screen only while an earlier launcher's flag is still in effect, and
     * otherwise redirects to MainActivity.
     */
    public static void launchIdle(Context context) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra("source", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True means no launcher has run since the last onDestroy, for example when the system
        // recreates the screen, so it sends the user to MainActivity and stops here.
        if (sRedirectToMain) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // Lets the call screen turn the display on and appear over the lock screen, and keeps the
        // display on while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootView = LayoutInflater.from(this).inflate(R.layout.avchat_activity, null);
        setContentView(rootView);
        inCalling = getIntent().getBooleanExtra("KEY_IN_CALLING", false);
        displayName = getIntent().getStringExtra("KEY_DISPLAY_NAME");
        switch (getIntent().getIntExtra("source", -1)) {
            case 0:
                callData = (AVChatData) getIntent().getSerializableExtra("KEY_CALL_CONFIG");
                callType = callData.getChatType().getValue();
                break;
            case 1:
                account = getIntent().getStringExtra("KEY_ACCOUNT");
                callType = getIntent().getIntExtra("KEY_CALL_TYPE", -1);
                break;
            default:
                break;
        }
        // Must come before the layout setup below, because it creates callController, audioUi and
        // videoUi and registers the observers before any outgoing call is placed.
        initialize();
        audioLayout = rootView.findViewById(R.id.avchat_audio_layout);
        videoLayout = rootView.findViewById(R.id.avchat_video_layout);
        surfaceLayout = rootView.findViewById(R.id.avchat_surface_layout);

        if (callType == CallMode.AUDIO.value) {
            CallStateGuard.setCallState(1);

            audioLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.GONE);
            if (inCalling) {
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.RING);
                // For an incoming call the view gets the call data and takes the peer account from
                // it; the call itself is not placed, the screen only rings.
                audioUi.account = (audioUi.callData = callData).getAccount();
                audioUi.mode = CallMode.INCOMING_AUDIO_CALLING;
                audioUi.initViews();
                audioUi.setTimeVisible(false);
                audioUi.setupViews();
                audioUi.showTip(R.string.avchat_audio_call_request);
                audioUi.setSwitchVisible(false);
                audioUi.setRingingVisible(true);
            } else {
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.CONNECTING);
                audioUi.account = account;
                audioUi.initViews();
                audioUi.setTimeVisible(false);
                audioUi.setupViews();
                audioUi.showTip(R.string.avchat_wait_recieve);
                audioUi.setSwitchVisible(false);
                audioUi.setRingingVisible(false);
                // The outgoing call is placed only after the view is set up, with a callback that
                // reports back to the audio view.
                audioUi.callController.call(account, AVChatType.AUDIO, new AudioCallRequestCallback(audioUi));
            }
        } else {
            CallStateGuard.setCallState(2);
            audioLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            surfaceLayout.setVisibility(View.VISIBLE);
            if (inCalling) {
                //作为被叫方初始化
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.RING);
                videoUi.account = (videoUi.callData = callData).getAccount();
                videoUi.initViews();
                videoUi.initSurfaceViews();
                videoUi.setupViews();
                videoUi.showTip(R.string.avchat_video_call_request);
                videoUi.setPreviewVisible(true);
                videoUi.setTopRootVisible(false);
                videoUi.setBottomRootVisible(true);
                videoUi.setRecordVisible(false);
            } else {
                //作为本地呼出方初始化
                CallStatusManager.getInstance().setStatus(CallStatusManager.CallStatus.CONNECTING);
                videoUi.account = account;
                videoUi.initViews();
                videoUi.initSurfaceViews();
                videoUi.setupViews();
                videoUi.showTip(R.string.avchat_wait_recieve);
                videoUi.setPreviewVisible(false);
                // Forces local video on. The switch-camera toggle is set inactive only when the
                // camera is already open and the device has more than one camera.
                videoUi.localVideoOn = true;
                if (videoUi.localVideoOn && videoUi.cameraOpened && AVChatCameraCapturer.hasMultipleCameras()) {
                    videoUi.switchCameraToggle.setActive(false);
                }
                videoUi.setTopRootVisible(false);
                videoUi.setBottomRootVisible(true);
                videoUi.setRecordVisible(false);
                // Places the outgoing video call after the views are set up, with a callback that
                // reports back to the video view.
                videoUi.callController.call(account, AVChatType.VIDEO, new VideoCallRequestCallback(videoUi));
            }

        }
        notificationHelper = new CallNotificationHelper(this);
        // The launcher's account wins; otherwise the peer comes from the incoming call data.
        notificationHelper.account = account == null ? callData.getAccount() : account;
        notificationHelper.displayName = displayName;
        notificationHelper.inCalling = inCalling;
        notificationHelper.isAudio = callType == CallMode.AUDIO.value;
        notificationHelper.notificationManager = (NotificationManager) notificationHelper.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Context helperContext = notificationHelper.context;
        // The channel is created once: the id lookup skips creation when it already exists. It has
        // default importance and vibration, and shows no badge.
        if (CallChannelUtil.isChannelRequired(helperContext)) {
            NotificationManager manager = (NotificationManager) helperContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel("nim_avchat_tip_channel_001") == null) {
                NotificationChannel channel = new NotificationChannel("nim_avchat_tip_channel_001",
                        "avchat tip channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("avchat tip notification");
                channel.enableVibration(true);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }
        //请求权限
        String[] permissions = callType == CallMode.AUDIO.value ? new String[]{
                Manifest.permission.RECORD_AUDIO
        } : new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        // Request code 16 is matched in onRequestPermissionsResult, where a denial ends the call.
        PermissionUtils.checkPermission(getContext(), permissions, 16);

        //当前网络提示
        boolean isWifi = NetworkUtils2.isWifiConnected(this);
        // Only incoming calls on a non-Wi-Fi network get the warning. Confirming does nothing, and
        // cancelling ends the call with code 2 and closes the screen.
        if (inCalling && !isWifi) {
            String fmtMsg = String.format("您当前使用的是手机网络，将会影响%s质量，并产生手机流量，确定继续？", callType == CallMode.AUDIO.value ? "网络通话" : "视频");
            MessageDialogs.showConfirmDialog(this, "提示", fmtMsg, false, new MessageDialogs.ConfirmCallback() {
                @Override
                public void doOkAction() {

                }

                @Override
                public void doCancelAction() {
                    callController.finishCall(2);
                    finish();
                }
            }).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granting needs no action; a denial of the code-16 request ends the call with code 2 and
        // closes the screen.
        if (requestCode == 16) {
            PermissionUtils.handleResult(this, permissions, grantResults, null, new PermissionCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied() {
                    callController.finishCall(2);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground refreshes the notification with the false flag and redraws
        // the floating view if one is bound.
        refreshNotification();
        if (floatingView != null) {
            floatingView.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Moving to the background updates the notification with the true flag, unless the screen
        // is closing.
        if (notificationHelper != null && !finishing) {
            notificationHelper.updateNotification(true, callEstablished);
        }
    }

    @Override
    public void onLogout() {
        // Ends any live call with code 0 before the base class handles logout.
        if (callController != null) {
            callController.finishCall(0);
        }
        super.onLogout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds first and drops the floating view reference, so a later showFloatingWindow would
        // bind again.
        if (floatingConnection != null) {
            unbindService(floatingConnection);
            floatingConnection = null;
            floatingView = null;
        }
        // Stops both chronometers, because either view may have run one if the call switched type.
        if (audioUi != null) {
            if (audioUi.chronometer != null) {
                audioUi.chronometer.stop();
            }
        }
        if (videoUi != null) {
            if (videoUi.chronometer != null) {
                videoUi.chronometer.stop();
            }
        }

        // Teardown mirrors the hang-up path: status reset, observers and the headset receiver
        // removed, launcher disabled, notification refreshed, guard cleared. The redirect flag is
        // set back so the next onCreate needs a launcher.
        CallStatusManager.getInstance().reset();
        registerObservers(false);

        AVChatLauncher.Holder.INSTANCE.enabled = false;//通话生命周期结束
        refreshNotification();
        CallStateGuard.setCallState(0);
        sRedirectToMain = true;
    }

    @Override
    public void onBackPressed() {
        // 通话界面不响应返回键
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    /**
     * 初始化
     */
    private void initialize() {
        // The controller gets callData as it is now, which is null for outgoing calls.
        callController = new CallSession(this, callData);
        callSession = callController;
        audioUi = new AudioCallView(this, rootView, callData, displayName, callController, this);
        // The activity is passed twice, once as the event listener and once as the video callback.
        videoUi = new VideoCallView(this, rootView, callData, displayName, callController, this, this);
        registerObservers(true);
    }

    /**
     * 注册/注销通话相关的监听器
     */
    private void registerObservers(boolean register) {

        // Every SDK observer is added or removed with the same flag; only the timeout observer
        // also takes inCalling.
        AVChatManager.getInstance().observeAVChatState(avChatStateObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
        AVChatTimeoutObserver.Holder.INSTANCE.observe(noResponseObserver, register, inCalling);
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, register);
        PhoneCallStateObserver.Holder.INSTANCE.observeAutoHangUpForLocalPhone(autoHangUpObserver, register);

        if (register) {
            // The receiver is created once and reused; removal sets it back to null, so the next
            // registration builds a new one.
            if (headsetReceiver == null) {
                headsetReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Only audio calls react. State 1 marks the headset plugged and 0
                        // unplugged; other values and a missing extra are ignored.
                        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                            if (intent.hasExtra("state")) {
                                int state = intent.getIntExtra("state", 0);
                                if (state == 1) {
                                    if (callType == CallMode.AUDIO.value) {
                                        audioUi.setHeadsetState(true);
                                    }
                                } else if (state == 0) {
                                    if (callType == CallMode.AUDIO.value) {
                                        audioUi.setHeadsetState(false);
                                    }
                                }
                            }
                        }
                    }
                };
            }

            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, intentFilter);
        } else {
            // Only unregisters a receiver that was registered, so a second removal does not throw.
            if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
                headsetReceiver = null;
            }
        }
    }

    private BroadcastReceiver headsetReceiver;

    /**
     * 切换到视频通话界面
     */
    @Override
    public void onSwitchToVideo() {
        // Changes the type and layouts; the remote account comes from the incoming call data if
        // present, else from the outgoing account.
        callType = AVChatType.VIDEO.getValue();

        audioLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        surfaceLayout.setVisibility(View.VISIBLE);

        videoUi.setRemoteAccount(callData != null ? callData.getAccount() : account);
    }

    /**
     * Passes false where onStop passes true, and does nothing before the helper is created in
     * onCreate.
     */
    private void refreshNotification() {
        if (notificationHelper != null) {
            notificationHelper.updateNotification(false, callEstablished);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showKeyboard(false);
    }

    @Override
    public void finish() {
        // Set before the base finish so that the onStop which follows skips the background
        // notification.
        finishing = true;
        super.finish();
    }

    /**
     * 视频render点击回调
     */
    @Override
    public void onLargeRegionClicked() {
        LogUtil.logInfo("AVChatActivity", "large region is clicked");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 checks the overlay permission. On API 26 and up it adds and removes a 0x0
        // overlay view, treating any exception as failure; on 23 to 25 it asks canDrawOverlays,
        // and below 23 it assumes success.
        if (requestCode == 100) {
            boolean success = true;
            if (VersionUtil.isAtLeast(26)) {
                // 临时添加一个悬浮视图来检测权限是否生效
                try {
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    View view = new View(getApplicationContext());
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                            VersionUtil.isAtLeast(26) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSPARENT);
                    view.setLayoutParams(params);
                    windowManager.addView(view, params);
                    windowManager.removeView(view);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    success = false;
                }
            } else if (VersionUtil.isAtLeast(23)) {
                success = Settings.canDrawOverlays(this);
            }
            if (!success) {
                ToastUtil.showToast(this, "开启悬浮窗权限失败");
            }
        }
    }

    /**
     * When neither AudioVideoManager nor the stored preference reports the permission, it requests
     * it and explains. Otherwise it checks the system overlay permission: the first use binds
     * FloatingViewService and moves once connected, later uses move at once.
     */
    public final void showFloatingWindow() {
        Context context = getContext();
        boolean hasFloatPermission = AudioVideoManager.hasFloatWindowPermission();
        boolean floatPermission = FNPreferences.HAS_FLOAT_WINDOW_PERMISSION.getBoolean(false);
        if (!hasFloatPermission && !floatPermission) {
            AudioVideoManager.requestFloatWindowPermission();
            String tip = String.format("请检查%s的悬浮窗权限是否正常开启，否则将无法正常显示悬浮窗", context.getString(R.string.app_name));
            MessageDialogs.showMessageDialog(getContext(), "提示", tip, "知道了", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!VersionUtil.hasOverlayPermission(getContext())) {
                        VersionUtil.requestOverlayPermission(getContext());
                    }
                }
            });
        } else {
            if (canShowFloatingWindow(context)) {
                if (floatingView == null) {
                    Intent intent = new Intent(getContext(), FloatingViewService.class);
                    floatingConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            floatingView = ((FloatingViewService.LocalBinder) service).getFloatingView();
                            moveToFloatingWindow();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    };
                    bindService(intent, floatingConnection, Context.BIND_AUTO_CREATE);
                } else {
                    moveToFloatingWindow();
                }
            } else {
                MessageDialogs.showOkCancelDialog(getContext(), "", "请开启悬浮窗权限", "去开启", "取消", false, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        boolean hasFloatPermission = VersionUtil.hasOverlayPermission(getContext());
                        // Counts as success when the permission is already granted; otherwise
                        // success is whatever the request call returns.
                        boolean success = hasFloatPermission ? true : VersionUtil.requestOverlayPermission(getContext());
                        if (!success) {
                            ToastUtil.showToast(getContext(), String.format("设置权限失败，请进入手机设置打开%s的悬浮窗权限", getContext().getString(R.string.app_name)));
                        }
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            }
        }
    }

    /**
     * API 23 and up asks Settings; 19 to 22 calls the hidden checkOp by reflection and allows only
     * MODE_ALLOWED, with any reflection failure giving false; below 19 it always allows.
     */
    private static boolean canShowFloatingWindow(Context context) {
        if (VersionUtil.isAtLeast(23)) {
            return (Settings.canDrawOverlays(context));
        }
        if (VersionUtil.isAtLeast(19)) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // 24: 悬浮窗对应的操作码
                int result = (int) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
                if (result == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            } catch (Exception ex) {
                LogUtil.logTrace("AVChatActivity", "check float permission failed:" + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    final void moveToFloatingWindow() {
        // After sending this task back, it scans ActivityStack from the newest entry and brings
        // the first activity that is not this screen to the front; with none, nothing is raised.
        moveTaskToBack(false);
        List<Activity> activityList = ActivityStack.instance.getActivities();
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity topActivity = activityList.get(i);
            if (topActivity != getContext()) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(topActivity.getTaskId(), 0);
                break;
            }
        }
        // Needs floatingView to be non-null, which holds because it is only called after the
        // service connects or when the view already exists.
        boolean isAudio = callType == CallMode.AUDIO.value;
        long baseTime;
        // The floating view starts from the chronometer's base; without a chronometer it falls
        // back to the current uptime clock, which chronometer bases use.
        if (isAudio) {
            baseTime = audioUi.chronometer != null ? audioUi.chronometer.getBase() : SystemClock.elapsedRealtime();
        } else {
            baseTime = videoUi.chronometer != null ? videoUi.chronometer.getBase() : SystemClock.elapsedRealtime();
        }
        floatingView.show(baseTime, isAudio);
    }
}

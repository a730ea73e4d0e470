/*
 * Starts an audio or video call with the current session from the plus menu. onClick passes three
 * gates in order before launching: the call-state guard, the runtime permissions, then startCall's
 * network check. Missing permissions are requested through PermissionUtils with code 16 for audio
 * or 17 for video. The answer comes back through handlePermissionResult, which calls startCall on
 * a grant. Each call type keeps its "new" tip in its own preference key, and that tip is cleared
 * once a call is about to launch.
 */
package im.yixin.b.qiye.module.session.actions;

import android.Manifest;
import android.view.View;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import im.yixin.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.qiye.R;

/**
 * Plus菜单项：[实时语音]，[实时视频]
 */
public final class AvChatAction extends InputAction {
    // constant
    private static final int AUDIO_AV_CHAT_REQUEST_CODE = 16;
    private static final int VIDEO_AV_CHAT_REQUEST_CODE = 17;

    // data
    private AVChatType chatType;

    public AvChatAction(AVChatType chatType) {
        super(
                chatType == AVChatType.AUDIO ? R.drawable.message_plus_audio_chat_selector
                        : R.drawable.message_plus_video_chat_selector,
                chatType == AVChatType.AUDIO ? R.string.audio_call : R.string.video_call);

        this.chatType = chatType;
        // Plus菜单项新功能提示设置
        if (chatType == AVChatType.AUDIO) {
            // The preference defaults to true, so the new-feature mark shows until the first call
            // that gets past the network check clears it.
            setChecked(FNPreferences.AUDIO_CHAT_ACTION_NEW.getBoolean(true));
        } else {
            setChecked(FNPreferences.VIDEO_CHAT_ACTION_NEW.getBoolean(true));
        }
    }

    @Override
    public final void onClick() {
        // A refused guard stops everything, including any permission prompt.
        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        if (!hasCallPermissions()) {
            return;
        }

        startCall();
    }

    private boolean hasCallPermissions() {
        if (chatType == AVChatType.AUDIO) {
            // checkPermissions is negated, so this returns true only when it reports nothing
            // missing. The request code it receives lets handlePermissionResult recognise the
            // answer.
            return !PermissionUtils.checkPermissions(session.activity, new String[]{Manifest.permission.RECORD_AUDIO}, getRequestCode());
        } else {
            // 视频聊天需要打开相机和录音权限
            return !PermissionUtils.checkPermissions(session.activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, getRequestCode());
        }
    }

    private int getRequestCode() {
        if (chatType == AVChatType.AUDIO) {
            return AUDIO_AV_CHAT_REQUEST_CODE;
        } else {
            return VIDEO_AV_CHAT_REQUEST_CODE;
        }
    }

    private void startCall() {
        if (!NetworkUtils2.isNetworkAvailable(session.activity)) {
            ToastUtil.showToast(session.activity, "您当前的网络不可用，无法进行通话，请检查您的网络设置");
            return;
        }

        // 点击后干掉tip
        // The tip is cleared only after the network check passes. An offline toast leaves the tip
        // showing.
        if (chatType == AVChatType.AUDIO) {
            FNPreferences.AUDIO_CHAT_ACTION_NEW.put(false);
            setChecked(false);
        } else {
            FNPreferences.VIDEO_CHAT_ACTION_NEW.put(false);
            setChecked(false);
        }
        // anchorView must already hold this item's view. The indicator is hidden at once, and
        // refreshActions redraws the panel with checked now false.
        View indicator = anchorView.findViewById(R.id.action_indicator);
        indicator.setVisibility(View.GONE);
        ((BaseMessageActivity) session.activity).fragment.getMessageLayout().refreshActions();

        // The display name is resolved from the session id and type, and chatType.getValue() tells
        // the call screen whether it is audio or video.
        AudioVideoManager.launchCall(session.activity, session.sessionId, DisplayNameHelper.getDisplayName(session.sessionId, session.sessionType), chatType.getValue());
    }

    public final void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this instance's own code is handled; the other call type's result, e.g. 17 reaching
        // the audio action, is ignored.
        if (requestCode == getRequestCode()) {
            // The denial message follows the code: 16 gets the recording wording, 17 the
            // camera-or-recording wording.
            PermissionUtils.onRequestResult(session.activity, permissions, grantResults,
                    requestCode == AUDIO_AV_CHAT_REQUEST_CODE ? "无法开启录音" : "无法打开相机或录音", new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // A grant re-enters startCall, which repeats the network check but not
                            // the call-state guard.
                            startCall();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
        }
    }
}

/*
 * Renders a call-record bubble from an AVChatAttachment and lets a tap call the session peer back.
 * bindContent picks an audio or video icon and a text colour by direction, then writes a status
 * line. onContentClick checks call state, permissions and network, then calls
 * AudioVideoManager.startCall with the session id, display name and call type value.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.Manifest;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;

import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.qiye.R;

/**
 * 音视频消息
 */

public class AvChatMessageItem extends BaseMessageItem {

    private ImageView typeImage;
    private TextView stateText;

    @Override
    protected final void onContentClick() {
        super.onContentClick();
        if (message.getAttachment() == null) {
            return;
        }
        // Nothing happens while canStartCall(false) returns false.
        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        // 判断权限
        boolean granted = true;
        // Audio calls request only the microphone (request code 96); every other type requests
        // camera and microphone (code 97). granted is the negation of requestIfNeeded, so when
        // that returns true this tap starts no call.
        AVChatType chatType = ((AVChatAttachment) message.getAttachment()).getType();
        if (chatType == AVChatType.AUDIO) {
            granted = !PermissionUtils.requestIfNeeded(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 96);
        } else {
            granted = !PermissionUtils.requestIfNeeded(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 97);
        }

        if (granted) {
            // 判断网络
            if (NetworkUtils2.isNetworkAvailable(context)) {
                // Without a network, a toast asks the user to check the network settings instead
                // of starting a call.
                AudioVideoManager.startCall(activity, message.getSessionId(), DisplayNameHelper.getDisplayName(message.getSessionId(), message.getSessionType()), chatType.getValue());
            } else {
                ToastUtil.showToast(context, "您当前的网络不可用，无法进行通话，请检查您的网络设置");
            }
        }
    }

    @Override
    protected final void bindViews() {
        typeImage = (ImageView) findItemView(R.id.message_item_avchat_type_img);
        stateText = (TextView) findItemView(R.id.message_item_avchat_state);
    }

    @Override
    protected final void bindContent() {
        if (message.getAttachment() == null) {
            return;
        }

        // 类型和文字颜色
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        if (isIncoming()) {
            if (attachment.getType() == AVChatType.AUDIO) {
                typeImage.setImageResource(R.drawable.avchat_left_type_audio);
            } else {
                typeImage.setImageResource(R.drawable.avchat_left_type_video);
            }
            // Incoming text uses the color_black_333333 resource; outgoing text is white.
            stateText.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        } else {
            if (attachment.getType() == AVChatType.AUDIO) {
                typeImage.setImageResource(R.drawable.avchat_right_type_audio);
            } else {
                typeImage.setImageResource(R.drawable.avchat_right_type_video);
            }
            stateText.setTextColor(Color.WHITE);
        }

        String text = "";
        // Multi-user calls, and any state other than Success, Missed or Rejected, leave the text
        // empty.
        if (!attachment.isMultiUser()) {
            switch (attachment.getState()) {
                case Success:
                    // A successful call with zero duration shows a label chosen by type (network
                    // call or video call). Otherwise the formatted duration is inserted into the
                    // avchar_duration string.
                    if (attachment.getDuration() == 0) {
                        text = attachment.getType() == AVChatType.AUDIO ? "网络通话" : "视频通话";
                    } else {
                        text = context.getString(R.string.avchar_duration,
                                DateUtil.formatDuration(attachment.getDuration()));
                    }
                    break;
                case Missed:
                    // The wording depends on who placed the call. If the sender is the logged-in
                    // account, Missed reads as cancelled before connecting and Rejected as the
                    // other side being busy; otherwise they read as not answered and declined.
                    text = message.getFromAccount().equals(UserSession.getAccount()) ? "未接通，已取消" : "未接听";
                    break;
                case Rejected:
                    text = message.getFromAccount().equals(UserSession.getAccount()) ? "对方正忙" : "已拒绝";
                    break;
                default:
                    break;
            }
        }

        stateText.setText(text);
    }

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_avchat;
    }
}

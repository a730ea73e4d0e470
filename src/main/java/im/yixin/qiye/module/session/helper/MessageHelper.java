/*
 * Static checks and builders for chat messages. canDisplay shows a message only if all three tests
 * pass. Its status must count as sent, it must resolve to a view class other than UnknownHolder,
 * and its attachment must not be one of the filtered kinds. The draft helpers build an unsent
 * local text message with a boolean marker in its local extension, and later recognise it by that
 * marker. saveCustomMessageLocally stores a one-to-one custom message with a success status
 * through the service's local save call.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.attachment.TeamFileInfoMessage;
import im.yixin.b.qiye.module.session.attachment.WorkFlowItem;
import im.yixin.b.qiye.module.session.attachment.WorkLogItem;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.messageitem.AttachmentViewRegistry;
import im.yixin.b.qiye.module.session.messageitem.UnknownHolder;

import java.util.HashMap;
import java.util.Map;

public final class MessageHelper {

    /**
     * Only success, read and unread return true, and every other status, including draft, returns
     * false. A null status throws in the switch.
     */
    public static final boolean isSentStatus(MsgStatusEnum statusEnum) {
        switch (statusEnum) {
            case success:
            case read:
            case unread:
                return true;
            default:
                return false;
        }
    }

    public static final boolean isStickerAttachment(MsgAttachment attachment) {
        return attachment instanceof EmojiMessage;
    }

    public static final boolean isTeamFileInfoAttachment(MsgAttachment attachment) {
        return attachment instanceof TeamFileInfoMessage;
    }

    /**
     * 可以展示的消息
     */
    public static final boolean canDisplay(IMMessage imMessage) {
        // 未发送成功
        if (!isSentStatus(imMessage.getStatus()))
            return false;
        // 贴图消息消息
        if (isStickerAttachment(imMessage.getAttachment()))
            return false;

        // Even when status and attachment pass, a message that resolves to UnknownHolder is
        // hidden.
        Class<?> clazz = AttachmentViewRegistry.resolveViewClass(imMessage);
        if (clazz == UnknownHolder.class) {
            return false;
        }

        // 过滤其他消息
        if (isTeamFileInfoAttachment(imMessage.getAttachment()) ||
                        isWorkLogAttachment(imMessage.getAttachment()) ||
                        // 音视频通话聊天消息过滤
                        isAvChatAttachment(imMessage.getAttachment()) ||
                        isWorkFlowAttachment(imMessage.getAttachment()) ||
                        // 地址消息过滤
                        isLocationAttachment(imMessage.getAttachment())) {
            // A null attachment fails every instanceof test, so a message without an attachment
            // that reaches this point is shown.
            return false;
        }

        return true;
    }

    public static boolean isLocationAttachment(MsgAttachment attachment) {
        return attachment instanceof LocationAttachment;
    }

    public static boolean isWorkLogAttachment(MsgAttachment attachment) {
        return attachment instanceof WorkLogItem;
    }

    public static boolean isAvChatAttachment(MsgAttachment attachment) {
        return attachment instanceof AVChatAttachment;
    }

    public static boolean isWorkFlowAttachment(MsgAttachment attachment) {
        return attachment instanceof WorkFlowItem;
    }

    /*-----------------------------------------------------------------------草稿处理-----------------------------------------------------------------------*/
    /**
     * 获取一条草稿消息
     *
     * @param sessionId   会话ID
     * @param sessionType 会话类型
     * @param text        草稿内容
     * @return 草稿消息
     */
    public static IMMessage createDraftMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        // The draft status makes isSentStatus return false, so canDisplay always hides drafts.
        message.setStatus(MsgStatusEnum.draft);
        CustomMessageConfig config = new CustomMessageConfig();
        // Unread counting is turned off for the draft message.
        config.enableUnreadCount = false;
        message.setConfig(config);
        // Any earlier local extension is replaced. The marker key set here is what isDraftMessage
        // checks.
        Map<String, Object> map = new HashMap<>();
        map.put("draft_msg_for_temp", true);
        message.setLocalExtension(map);
        return message;
    }

    public static boolean isDraftMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        if (message.getLocalExtension() != null && message.getLocalExtension().containsKey("draft_msg_for_temp")) {
            // The value is cast to Boolean. A non-Boolean value under this key throws
            // ClassCastException, and a null value throws when unboxed.
            return (Boolean) message.getLocalExtension().get("draft_msg_for_temp");
        }
        return false;
    }

    public static InvocationFuture<Void> saveCustomMessageLocally(MsgAttachment attachment, String sessionId) {
        // The session type is always P2P, so sessionId is treated as a one-to-one session.
        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId,
                SessionTypeEnum.P2P,
                attachment);
        // Marked success, so isSentStatus accepts the stored message.
        customMessage.setStatus(MsgStatusEnum.success);
        return NIMClient.getService(MsgService.class).saveMessageToLocal(customMessage, true);
    }

}

/*
 * Turns an incoming IM message into the one-line text shown in a notification, and builds the tip
 * shown when a message is revoked. For a one-to-one message the text is chosen by urge status and
 * then by message type, and is prefixed with the sender's name unless isYiXin is set. For a team
 * message the member's name, with a team mark, leads the text. Names come from the contact,
 * special-contact and team caches.
 */
package im.yixin.b.qiye.nim;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.urge.UrgeNotifier;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;

/**
 * 通知栏显示内容
 */
public class NotificationContentHelper {

    /**
     * 组装消息通知内容
     *
     * @param message IMMessage 消息对象
     */
    public static String handleMessageNotice(@NonNull IMMessage message, boolean isYiXin) {
        // Stays null for any session type other than P2P or Team, so callers get null for those.
        String content = null;//消息提示文案
        if (message.getSessionType() == SessionTypeEnum.P2P) {//单聊

            // 优先判断是否为“催办”消息
            if (UrgeNotifier.isUrgeMessage(message)) {
                content = "向您发起了催办";
            } else {
                switch (message.getMsgType()) {
                    case text:
                        content = message.getContent();
                        break;
                    case image:
                        content = "发来一张图片";
                        break;
                    case audio:
                        content = "发来一段语音";
                        break;
                    // Custom messages are told apart by attachment class: only an EmojiMessage
                    // attachment gets the sticker text.
                    case custom:
                        // 自定义表情
                        if (message.getAttachment() instanceof EmojiMessage)
                            content = "发来了贴图";
                        else
                            content = "发来一条新消息";
                        break;
                    default:
                        content = "发来一条新消息";
                        break;
                }
            }

            // 单聊添加发送人前缀
            if (!isYiXin) {
                String from = message.getFromAccount();
                SessionTypeEnum sessionType = message.getSessionType();
                String prefix = "";
                if (sessionType == SessionTypeEnum.P2P) {
                    if (isYiXin && RecentHelper.isSelfAccount(from)) {
                        prefix = SpecialContactEnum.FILE_ASSISTANT.getName();
                    } else {
                        // Special accounts use their fixed special-contact name; all other
                        // accounts are looked up in the contact cache.
                        prefix = SpecialContactEnum.isSpecialAccount(from) ? SpecialContactEnum.getSpecialContactByUid(from).getName() : ContactsDataCache.getInstance().getContactName(from);
                    }
                } else if (sessionType == SessionTypeEnum.Team) {
                    prefix = TeamNameHelper.getTeamName(from);
                }
                content = String.format("%s: %s", prefix, content);
            }
        } else if (message.getSessionType() == SessionTypeEnum.Team) {//群聊
            // The name is looked up in the team cache by session id and sender, then gets the (群)
            // mark. For example, an image from member A gives A(群)发来一张图片.
            String teamMemberName = TeamCache.getInstance().getMemberName(message.getSessionId(), message.getFromAccount());
            teamMemberName = String.format("%s(群)", teamMemberName);
            switch (message.getMsgType()) {
                case text:
                    // Only text uses a colon separator; every other type appends its phrase
                    // directly after the name.
                    content = teamMemberName + ": " + message.getContent();
                    break;
                case image:
                    content = teamMemberName + "发来一张图片";
                    break;
                case audio:
                    content = teamMemberName + "发来一段语音";
                    break;
                case custom:
                    // 自定义表情
                    if (message.getAttachment() instanceof EmojiMessage)
                        content = teamMemberName + "发来了贴图";
                    else
                        content = teamMemberName + "发来一条新消息";
                    break;
                default:
                    content = teamMemberName + "发来一条新消息";
                    break;
            }
        }
        return content;
    }

    /**
     * 撤回消息提示
     *
     * @param message     消息
     * @param revokerAccount 撤回消息的帐号
     */
    public static String getRevokeTipContent(IMMessage message, String revokerAccount) {
        String sessionRevokeLabel = DisplayNameHelper.getSessionName(revokerAccount, message.getSessionType());
        // Shows 您 when the revoker is the logged-in account, otherwise the revoker's display name
        // for this session type, followed by the revoke phrase.
        return (TextUtils.equals(revokerAccount, UserSession.getAccount()) ? "您" : sessionRevokeLabel) + "撤回了一条消息";
    }
}

/*
 * Builds image and file messages for a session and sends them through the NIM MsgService after
 * adding shared settings. sendMessage sets the push text and turns off the sender nickname in
 * pushes. For team text messages whose team_refer extension lists accounts, it also forces push to
 * those accounts. The create methods only build messages, and the caller passes them on to
 * sendMessage. createImageOrFileMessage chooses file or image type by size and records the
 * original size for original images.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.nim.NotificationContentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 创建消息并执行发送的帮助类
 */
public final class MessageSender {

    /***
     * 封装发送消息方法，对消息进行统一处理
     * @param imMessage  消息对象
     * @return 云信执行结果
     */
    public static InvocationFuture<Void> sendMessage(IMMessage imMessage) {
        if (imMessage != null) {
            // The push text is the same summary the notification code produces for this message.
            String summary = NotificationContentHelper.handleMessageNotice(imMessage, false);
            imMessage.setPushContent(summary);

            CustomMessageConfig messageConfig = null;
            // Reuses an existing config so its other flags are kept; only enablePushNick is
            // changed.
            if (imMessage.getConfig() == null) {
                messageConfig = new CustomMessageConfig();
            } else {
                messageConfig = imMessage.getConfig();
            }
            messageConfig.enablePushNick = false;

            // 强制打开推送
            List<String> forcePushAccountList = getTeamReferUids(imMessage);
            // null means no forced push; this covers non-team messages, non-text messages and
            // messages without team_refer.
            if (forcePushAccountList != null) {
                MemberPushOption pushOption = new MemberPushOption();
                pushOption.setForcePushList(forcePushAccountList);
                pushOption.setForcePush(true);
                imMessage.setMemberPushOption(pushOption);

                for (String uid : forcePushAccountList) {
                    // A "0" entry stands for all members: the account list is cleared, but force
                    // push stays switched on.
                    if ("0".equals(uid)) { // 全体成员，则不强制推送名单
                        pushOption.setForcePushList(null);
                        break;
                    }
                }
            }

            // Needed for a newly created config, which is not attached to the message until this
            // call.
            imMessage.setConfig(messageConfig);
        }

        // A null message skips all the setup above and is handed to the SDK as it is.
        return NIMClient.getService(MsgService.class)
                .sendMessage(imMessage, false);
    }

    private static List<String> getTeamReferUids(IMMessage imMessage) {
        // 只支持群聊
        if (imMessage.getSessionType() != SessionTypeEnum.Team) {
            return null;
        }

        // 只处理文本消息
        boolean isTextType = (imMessage.getMsgType() == MsgTypeEnum.text);
        // Only text messages qualify here, so reply messages that isAtMessage accepts get no
        // forced push.
        if (!isTextType) {
            return null;
        }

        // 通过remoteExt判断
        if (imMessage.getRemoteExtension() != null) {
            try {
                // Keeps the order of the team_refer entries; a map without "uid" adds a null
                // entry.
                List<Map<String, String>> uids = (List<Map<String, String>>) imMessage.getRemoteExtension()
                        .get("team_refer");
                if (uids == null || uids.isEmpty()) {
                    return null;
                }

                List<String> uidSet = new ArrayList<>();
                for (int i = 0; i < uids.size(); i++) {
                    uidSet.add(uids.get(i).get("uid"));
                }
                return uidSet;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 创建本地相册图片消息
     *
     * @param account     会话账号
     * @param sessionType 会话类型
     * @param imageFile   图片文件
     */
    public static IMMessage createImageMessage(String account, SessionTypeEnum sessionType,
            File imageFile) {
        IMMessage imMessage = MessageBuilder.createImageMessage(account, sessionType,
                imageFile, imageFile.getName(), "file");
        Map<String, Object> ext = FileUtil.ensureRemoteExtension(imMessage);
        imMessage.setRemoteExtension(ext);

        return imMessage;
    }

    /**
     * Unlike createImageMessage, this uses the caller's fileName and sets no remote extension.
     */
    public static IMMessage createNamedImageMessage(String account, SessionTypeEnum sessionType,
            File imageFile, String fileName) {
        return MessageBuilder.createImageMessage(account, sessionType,
                imageFile, fileName, "file");
    }

    /***
     * 创建本地文件消息
     *
     * @param account     会话账号
     * @param sessionType 会话类型
     * @param file        文件对象
     * @param fileName    文件名称
     */
    public static IMMessage createFileMessage(String account, SessionTypeEnum sessionType, File file,
            String fileName) {
        IMMessage imMessage = MessageBuilder.createFileMessage(account, sessionType, file, fileName, "file");
        Map<String, Object> ext = FileUtil.ensureRemoteExtension(imMessage);
        imMessage.setRemoteExtension(ext);

        return imMessage;
    }

    public static IMMessage createImageOrFileMessage(String account, SessionTypeEnum sessionType,
            File imageFile, String fileName, boolean original) {
        IMMessage imMessage;
        Map<String, Object> ext;
        // 不小于10M的图片按文件发送
        if (imageFile.length() >= 10485760L) {
            // Files of 10485760 bytes (10 MB) or more become file messages; a 12 MB picture is
            // sent as a file without orImageSize even when original is true.
            imMessage = MessageBuilder.createFileMessage(account, sessionType, imageFile, fileName,
                    "file");
            ext = FileUtil.ensureRemoteExtension(imMessage);
        } else {
            imMessage = MessageBuilder.createImageMessage(account, sessionType,
                    imageFile, fileName, "file");
            ext = FileUtil.ensureRemoteExtension(imMessage);
            if (original) {
                // Only original images under the size threshold get the original byte size in the
                // remote extension.
                ext.put("orImageSize", imageFile.length());
            }
        }
        imMessage.setRemoteExtension(ext);

        return imMessage;
    }
}

/*
 * Forwards one message to the sessions picked in a selector. The picked ids and type codes come
 * from SelectorResultCache and are paired by position. Each pair is mapped to P2P or team and
 * handed to forwardToSession, which refuses muted teams for normal members, builds the forward
 * copy, strips the reminder and sound keys, sets push content, and sends it either through the
 * input panel or through RemoteSender. The other methods check whether a message can be forwarded
 * and whether its file is on disk.
 */
package im.yixin.qiye.module.session.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.session.input.InputPanelCallback;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationContentHelper;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MessageForwardHelper {
    /**
     * The Intent is only checked for null; the data itself comes from SelectorResultCache. Returns
     * null unless both lists are present, non-empty and the same length. Example: ids [a, b] with
     * types [1, 2] give (a, 1) and (b, 2).
     */
    public static List<Pair<String, Integer>> getSelectedSessions(Intent data) {

        if (data != null) {
            List<String> selectedIds = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> types = SelectorResultCache.getResultTypes();
            if (selectedIds != null && types != null && selectedIds.size() > 0 && selectedIds.size() == types.size()) {
                List<Pair<String, Integer>> results = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    Pair<String, Integer> pair = new Pair<>(selectedIds.get(i), types.get(i));
                    results.add(pair);
                }
                return results;
            }
        }
        return null;
    }

    /**
     * 转发消息方法
     */
    public static boolean forwardToSession(Context context, IMMessage msg, String sessionId, SessionTypeEnum type, InputPanelCallback inputPanelCallback) {
        // A null type, which forwardMessagesWithTip passes for codes other than 1 and 2, returns
        // false without a toast.
        if (type != null) {

            boolean isTeamForbidden = false;
            if (type == SessionTypeEnum.Team) {
                Team team = TeamCache.getInstance().getTeam(sessionId);
                if (team != null && TeamOperations.isMuteEnabled(team)) {
                    // 群组开启禁言
                    TeamMember member = TeamCache.getInstance().getTeamMember(team.getId(), NimKit.getAccount());
                    // Only normal members are blocked. Members of any other type, and users not
                    // found as members, can still forward to a muted team.
                    if (member != null && member.getType() == TeamMemberType.Normal) {
                        isTeamForbidden = true;
                    }
                }
            }

            if (isTeamForbidden) {
                ToastUtil.showToast(context, R.string.forward_to_forbiden_team);
                return false;
            }

            IMMessage imMessage = MessageBuilder.createForwardMessage(msg, sessionId, type);
            if (imMessage != null) {
                // The reminder key and the push sound key are removed from the forwarded message's
                // maps.
                if (imMessage.getRemoteExtension() != null) {
                    Map<String, Object> map = imMessage.getRemoteExtension();
                    map.remove("reminder");
                    imMessage.setRemoteExtension(map);
                }

                if (imMessage.getPushPayload() != null) {
                    Map<String, Object> map = imMessage.getPushPayload();
                    map.remove("sound");
                    imMessage.setPushPayload(map);
                }

                // The push text is computed from the forwarded message itself.
                imMessage.setPushContent(NotificationContentHelper.handleMessageNotice(imMessage, false));

                // For file and image attachments, the remote extension is replaced by one that
                // FileUtil.ensureRemoteExtension builds from the original message, overriding the
                // one edited above.
                if (msg.getAttachment() instanceof FileAttachment || msg.getAttachment() instanceof ImageAttachment) {
                    imMessage.setRemoteExtension(FileUtil.ensureRemoteExtension(msg));
                }

                // With a panel callback, the message goes through the callback only while
                // MessageFragment is not running. Otherwise, and whenever there is no callback, it
                // is sent through RemoteSender with codes 20000 and 20003.
                if (inputPanelCallback != null) {
                    if (MessageFragment.isRunning) {
                        RemoteSender.sendRemote(20000, 20003, imMessage);
                    } else {
                        inputPanelCallback.sendMessage(imMessage);
                    }
                } else {
                    RemoteSender.sendRemote(20000, 20003, imMessage);
                }
                return true;
            } else {
                // 某些消息暂不支持转发
                ToastUtil.showToast(context, R.string.can_not_forward_message);
                return false;
            }
        }
        return false;
    }

    /**
     * 转发消息方法
     */
    public static void forwardMessages(Context context, Intent data, IMMessage msg, InputPanelCallback inputPanelCallback) {
        // Uses the has_send string as the success tip.
        forwardMessagesWithTip(context, data, msg, inputPanelCallback, context.getResources().getString(R.string.has_send));
    }

    public static void forwardMessagesWithTip(Context context, Intent data, IMMessage msg, InputPanelCallback inputPanelCallback, String tip) {
        List<Pair<String, Integer>> selectedSessions = getSelectedSessions(data);
        if (selectedSessions == null) {
            return;
        }
        boolean isForwardSuccess = false;
        // Sessions are forwarded in order. Type 1 maps to P2P, 2 to team, and any other code to
        // null, which forwardToSession rejects.
        for (Pair<String, Integer> session : selectedSessions) {
            String id = session.first;
            int type = session.second;
            SessionTypeEnum sessionType = null;
            if (1 == type) {
                sessionType = SessionTypeEnum.P2P;
            } else if (2 == type) {
                sessionType = SessionTypeEnum.Team;
            }
            // This is overwritten on every pass, so only the last session's outcome decides the
            // tip. For example, [ok, failed] shows no tip, while [failed, ok] shows it.
            isForwardSuccess = forwardToSession(context, msg, id, sessionType, inputPanelCallback);
        }
        if (!TeamsnsUtil.listEmpty(selectedSessions) && isForwardSuccess) {
            ToastUtil.showToast(context, tip);
        }
    }

    /**
     * A transfer in progress counts as not downloaded. After that, only file attachments are
     * checked, by whether their save path exists; any other attachment returns false.
     */
    public static boolean isFileDownloaded(IMMessage imMessage) {
        if (imMessage.getAttachStatus() == AttachStatusEnum.transferring) {
            return false;
        }
        if (imMessage.getAttachment() instanceof FileAttachment) {
            String path = ((FileAttachment) imMessage.getAttachment()).getPathForSave();
            return FileCopier.isFileExists(path);
        }
        return false;
    }

    /**
     * A null message returns false. Text, image and file messages qualify. Custom messages qualify
     * only with an emoji attachment that is not a TIFF emoji, a URL share, merged messages, or a
     * location.
     */
    public static boolean isForwardable(IMMessage message) {
        if (message == null) return false;
        MsgTypeEnum msgTypeEnum = message.getMsgType();
        return msgTypeEnum == MsgTypeEnum.text
                || MsgTypeEnum.image == msgTypeEnum
                || MsgTypeEnum.file == msgTypeEnum
                || (MsgTypeEnum.custom == msgTypeEnum && message.getAttachment() instanceof EmojiMessage && !FileUtil.isTiffEmojiMessage(message))
                || (MsgTypeEnum.custom == msgTypeEnum && message.getAttachment() instanceof UrlShareMessage)
                || (MsgTypeEnum.custom == msgTypeEnum && message.getAttachment() instanceof MergeMsgsMessage)
                || (MsgTypeEnum.custom == msgTypeEnum && message.getAttachment() instanceof LocationAttachment);
    }
}

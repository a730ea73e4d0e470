/*
 * Turns a team notification message into a display sentence: it resolves the sender and any target
 * accounts to display names within the team, then picks a template by notification type. Messages
 * without a notification attachment, with no type, or with a type outside the listed cases all get
 * the same fallback text.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import java.util.List;

import im.yixin.b.qiye.module.team.cache.TeamCache;

/**
 * 群通知消息（成员进出、管理员、转让、解散、资料变更）的显示文字
 */
public final class TeamNotificationHelper {

    private TeamNotificationHelper() {
    }

    public static String getNotificationText(IMMessage message) {
        if (!(message.getAttachment() instanceof NotificationAttachment)) {
            return "未知通知提醒";
        }
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        String teamId = message.getSessionId();
        // The sender is the operator; target names come only from member-change attachments and
        // are an empty string otherwise.
        String operator = name(teamId, message.getFromAccount());
        String targets = attachment instanceof MemberChangeAttachment
                ? names(teamId, ((MemberChangeAttachment) attachment).getTargets()) : "";
        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (attachment.getType() == null) {
            return "未知通知提醒";
        }
        switch (attachment.getType()) {
            case InviteMember:
                return operator + "邀请" + targets + "加入了群聊";
            case KickMember:
                return targets + "已被" + operator + "移出群聊";
            case LeaveTeam:
                return operator + "退出了群聊";
            case UpdateTeam:
                return operator + "更新了群资料";
            case DismissTeam:
                return "群聊已被" + operator + "解散";
            case PassTeamApply:
                return targets + "加入了群聊";
            case AcceptInvite:
                return operator + "加入了群聊";
            case TransferOwner:
                return operator + "将群主转让给" + targets;
            case AddTeamManager:
                return targets + "被任命为管理员";
            case RemoveTeamManager:
                return targets + "被取消管理员";
            default:
                return "未知通知提醒";
        }
    }

    /**
     * Names are resolved within the team whose id is the message's session id.
     */
    private static String name(String teamId, String account) {
        return TeamCache.getInstance().getDisplayNameForPeer(teamId, account);
    }

    private static String names(String teamId, List<String> accounts) {
        StringBuilder sb = new StringBuilder();
        for (String account : accounts) {
            // Separators go only between names: accounts A, B and C become "A、B、C", and an empty
            // list gives an empty string.
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name(teamId, account));
        }
        return sb.toString();
    }
}

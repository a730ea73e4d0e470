/*
 * Shows notification messages as a link-aware label with no avatar and no time. The text comes
 * from the message content when it is set. Otherwise it is built from the remote extension's
 * "type" code and "body" map through buildNotificationText. Anything unrecognised falls back to
 * the generic unknown-notification text.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.message.TeamMessageType;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知消息
 */
public class NotificationHolder extends BaseMessageItem {
    protected TextView labelView;

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void bindViews() {
        labelView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected boolean isAvatarHidden() {
        return true;
    }

    @Override
    protected void bindContent() {
        String text = "未知通知提醒";
        if (!TextUtils.isEmpty(message.getContent())) {
            text = message.getContent();
        } else {
            Map<String, Object> body;
            if ((body = message.getRemoteExtension()) != null && !body.isEmpty()) {
                // The extension is expected to hold an Integer under "type" and a HashMap under
                // "body".
                int type = (Integer) body.get("type");
                HashMap payload = (HashMap) body.get("body");
                // TeamMessageType.fromCode may yield null, which buildNotificationText turns into
                // the unknown text.
                text = buildNotificationText(TeamMessageType.fromCode(type), payload, message.getSessionType());
            }
        }

        MoonUtil.identifyFaceExpressionAndATags(context, labelView, text, ImageSpan.ALIGN_BOTTOM);
        // Without LinkMovementMethod the spans added by MoonUtil would not respond to taps.
        labelView.setMovementMethod(LinkMovementMethod.getInstance());

        timeText.setVisibility(View.GONE);
    }

    /**
     * For REVOKE in P2P, the revoker is shown as "未知用户" when revoke_account is empty, "您" when it
     * equals the current account, and otherwise by their session name. In a team with a
     * revoke_session_id it is the team display name for that account; in other cases it is an
     * empty string. That name is then formatted into revoke_msg.
     */
    public static String buildNotificationText(TeamMessageType type, HashMap payload, SessionTypeEnum sessionType) {
        if (type == null) {
            return "未知通知提醒";
        }
        switch (type) {
            case URGE_REFUSED:
                return "对方暂未响应您的催办请求";
            case URGE_ACCEPT:
                return "对方进入会话";
            case REVOKE:
                return UserSession.getContext().getString(R.string.revoke_msg,
                        sessionType == SessionTypeEnum.P2P ? (
                                TextUtils.isEmpty((String) payload.get("revoke_account"))
                                        ? "未知用户"
                                        : TextUtils.equals(NimKit.getAccount(), (String) payload.get("revoke_account")) ? "您"
                                        : DisplayNameHelper.getSessionName((String) payload.get("revoke_account"), SessionTypeEnum.P2P)) :
                                (sessionType == SessionTypeEnum.Team && !TextUtils.isEmpty((String) payload.get("revoke_session_id"))) ?
                                        TeamCache.getInstance().getDisplayNameForPeer((String) payload.get("revoke_session_id"), (String) payload.get
                                                ("revoke_account")) : "");

            case BARCODE_ADD_TEAM:
                // For example, payload addUid=a, fromUid=b yields "<name of a>通过扫描<name of
                // b>的二维码加入群组".
                String newPeerId = (String) payload.get("addUid");
                String inviterid = (String) payload.get("fromUid");
                return ContactsDataCache.getInstance().getContactNameNi(newPeerId) + "通过扫描" + ContactsDataCache
                        .getInstance().getContactNameNi(inviterid) + "的二维码加入群组";
            default:
                return "未知通知提醒";
        }
    }
}

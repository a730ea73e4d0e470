/*
 * Implements the message click callbacks. An avatar tap opens a profile card for an account chosen
 * from the message, and a mention tap in a team chat inserts an @ mention of the sender into the
 * input box.
 */
package im.yixin.qiye.module.session;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.nim.NimKit;

/**
 * 默认聊天对象的逻辑实现
 */
public class ProfileMessageHandler implements MessageClickHandler{

    @Override
    public void onAvatarClick(Context context, IMMessage message) {
        String account;
        // An incoming message in a session whose id is the user's own account opens the file
        // assistant card, and an incoming P2P message opens the peer, taken from the session id.
        // Anything else, such as outgoing or team messages, opens the sender.
        if (TextUtils.equals(message.getSessionId(), NimKit.getAccount()) &&
                message.getDirect() == MsgDirectionEnum.In) {
            account = SpecialContactEnum.FILE_ASSISTANT.getUserId();
        } else {
            if(message.getSessionType() == SessionTypeEnum.P2P && message.getDirect() == MsgDirectionEnum.In) {
                account = message.getSessionId();
            } else {
                account = message.getFromAccount();
            }
        }

        ProfileCardActivity.start(context, account);
    }

    @Override
    public void onMentionClick(Context context, IMMessage message) {
        if (context instanceof TeamMessageActivity && message != null) {
            // A mention is inserted only for someone else's message on a team chat screen; the
            // user's own messages, other screens and a null message do nothing.
            if (!TextUtils.equals(message.getFromAccount(), NimKit.getAccount())) {
                BaseMessageActivity activity = (TeamMessageActivity) context;
                if (activity.fragment.getMessageView() != null) {
                    activity.fragment.getMessageView().insertMention(message.getFromAccount());
                }
            }
        }
    }
}

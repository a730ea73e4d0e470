/*
 * Flags and a message pair for a reply in progress, plus a helper that rebuilds a text message.
 */
package im.yixin.b.qiye.module.session.reply.data;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 回复状态
 */
public final class ReplyState {
    public boolean isSending;

    public boolean isEditing;

    public IMMessage replyMessage;

    public IMMessage sourceMessage;

    public static IMMessage cloneTextMessage(IMMessage sourceMessage) {
        // Copies only the session id, session type and text; no other property of the source
        // message is carried into the new message.
        return MessageBuilder.createTextMessage(sourceMessage.getSessionId(),
                sourceMessage.getSessionType(),
                sourceMessage.getContent());
    }
}

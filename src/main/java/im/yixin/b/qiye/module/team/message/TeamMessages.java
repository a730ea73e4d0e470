/*
 * Builds local tip messages whose remote extension carries a TeamMessageType code under "type",
 * with unread counting disabled and the status preset to success.
 */
package im.yixin.b.qiye.module.team.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 群相关消息
 */

public final class TeamMessages {

    // 撤回消息
    public static IMMessage createRevokeMessage(IMMessage actionMsg, String from) {

        // The payload records who revoked and the original message's session; actionMsg's session
        // id and session type are reused so the tip lands in that same conversation.
        JSONObject body = new JSONObject();
        body.put("revoke_account", from);
        body.put("revoke_session_id", actionMsg.getSessionId());

        String sessionId = actionMsg.getSessionId();
        int msgType = TeamMessageType.REVOKE.code;
        SessionTypeEnum sessionType = actionMsg.getSessionType();

        // For a revoke with from = "a", the extension is {type: 2, body: {revoke_account: "a",
        // revoke_session_id: ...}}.
        Map<String, Object> data = new HashMap<String, Object>(2);
        data.put("type", msgType);
        data.put("body", body);
        IMMessage msg = MessageBuilder.createTipMessage(sessionId, sessionType);
        msg.setRemoteExtension(data);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        msg.setStatus(MsgStatusEnum.success);
        return msg;
    }

    // 催促消息
    public static IMMessage createUrgeMessage(String sessionId, boolean accept) {
        // An empty or null session id yields null instead of a message, so callers must check the
        // result; an urge tip is always P2P and carries no body.
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", accept ? TeamMessageType.URGE_ACCEPT.code : TeamMessageType.URGE_REFUSED.code);

        IMMessage msg = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
        msg.setRemoteExtension(data);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        msg.setStatus(MsgStatusEnum.success);
        return msg;
    }
}

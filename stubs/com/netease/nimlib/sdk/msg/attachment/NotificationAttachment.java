// Stands in for the NetEase IM SDK (NIM): the attachment of a team notification message.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class NotificationAttachment implements MsgAttachment {
    protected NotificationType type;

    public NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    protected void save(JSONObject json) {
        json.put("id", type.getValue());
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        save(json);
        return json.toJSONString();
    }
}

// Stands in for the NetEase IM SDK (NIM): the record of a call, kept as a message attachment.
package com.netease.nimlib.sdk.avchat.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
    private final AVChatType type;
    private final AVChatRecordState state;
    private final int duration;
    private final boolean multiUser;

    public AVChatAttachment(AVChatType type, AVChatRecordState state, int duration, boolean multiUser) {
        this.type = type;
        this.state = state;
        this.duration = duration;
        this.multiUser = multiUser;
    }

    public AVChatType getType() {
        return type;
    }

    public AVChatRecordState getState() {
        return state;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject j = new JSONObject();
        j.put("type", type.getValue());
        j.put("state", state.name());
        j.put("dur", duration);
        j.put("multi", multiUser);
        return j.toJSONString();
    }

    public static AVChatAttachment fromJson(String json) {
        JSONObject j = JSON.parseObject(json);
        return new AVChatAttachment(AVChatType.typeOfValue(j.getIntValue("type")),
                AVChatRecordState.valueOf(j.getString("state")), j.getIntValue("dur"), j.getBooleanValue("multi"));
    }
}

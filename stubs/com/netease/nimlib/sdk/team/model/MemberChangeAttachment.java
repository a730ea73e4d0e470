// Stands in for the NetEase IM SDK (NIM): a team notification naming the members it concerns.
package com.netease.nimlib.sdk.team.model;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberChangeAttachment extends NotificationAttachment {
    private final ArrayList<String> targets;
    private final Map<String, Object> extra;

    public MemberChangeAttachment(NotificationType type, List<String> targets, Map<String, Object> extra) {
        super(type);
        this.targets = targets == null ? new ArrayList<String>() : new ArrayList<>(targets);
        this.extra = extra;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    protected void save(JSONObject json) {
        super.save(json);
        json.put("ids", targets);
        json.put("ext", extra);
    }
}

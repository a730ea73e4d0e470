// Stands in for the NetEase IM SDK (NIM): a voice recording attached to a message.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class AudioAttachment extends FileAttachment {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void save(JSONObject json) {
        super.save(json);
        json.put("dur", duration);
    }

    @Override
    protected void load(JSONObject json) {
        super.load(json);
        duration = json.getLongValue("dur");
    }
}

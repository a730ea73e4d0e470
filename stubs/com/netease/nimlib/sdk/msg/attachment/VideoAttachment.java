// Stands in for the NetEase IM SDK (NIM): a video attached to a message.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected void save(JSONObject json) {
        super.save(json);
        json.put("dur", duration);
        json.put("w", width);
        json.put("h", height);
    }

    @Override
    protected void load(JSONObject json) {
        super.load(json);
        duration = json.getLongValue("dur");
        width = json.getIntValue("w");
        height = json.getIntValue("h");
    }
}

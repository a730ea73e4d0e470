// Stands in for the NetEase IM SDK (NIM): an image attached to a message.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The image itself once it is on this device; no separate thumbnail is made. */
    @Override
    public String getThumbPath() {
        if (path != null && new java.io.File(path).exists()) {
            return path;
        }
        String save = getPathForSave();
        return save != null && new java.io.File(save).exists() ? save : null;
    }

    @Override
    protected void save(JSONObject json) {
        super.save(json);
        json.put("w", width);
        json.put("h", height);
    }

    @Override
    protected void load(JSONObject json) {
        super.load(json);
        width = json.getIntValue("w");
        height = json.getIntValue("h");
    }
}

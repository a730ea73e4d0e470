// Stands in for the NetEase IM SDK (NIM): a file attached to a message, kept on local storage.
package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.impl.NimCore;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;

    public FileAttachment() {
    }

    /** The local file: the set path, else a finished download at getPathForSave, else null. */
    public String getPath() {
        if (path == null && url != null) {
            String saved = getPathForSave();
            if (saved != null && new java.io.File(saved).isFile()) {
                return saved;
            }
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where a download of this file is saved: the attachment folder, named by the file's md5 (or url). */
    public String getPathForSave() {
        String key = !TextUtils.isEmpty(md5) ? md5 : (url != null ? String.valueOf(url.hashCode()) : null);
        if (key == null) {
            return path;
        }
        return NimCore.fileDir() + key + (TextUtils.isEmpty(extension) ? "" : "." + extension);
    }

    public String getThumbPath() {
        return path;
    }

    public String getFileName() {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    protected void save(JSONObject json) {
        json.put("path", path);
        json.put("size", size);
        json.put("md5", md5);
        json.put("url", url);
        json.put("name", displayName);
        json.put("ext", extension);
    }

    protected void load(JSONObject json) {
        path = json.getString("path");
        size = json.getLongValue("size");
        md5 = json.getString("md5");
        url = json.getString("url");
        displayName = json.getString("name");
        extension = json.getString("ext");
    }

    /** Fills this attachment from the JSON toJson wrote. */
    public void fromJson(String json) {
        load(JSONObject.parseObject(json));
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        save(json);
        if (send) {
            json.remove("path");
        }
        return json.toJSONString();
    }
}

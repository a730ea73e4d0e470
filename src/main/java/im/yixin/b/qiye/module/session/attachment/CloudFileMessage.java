/*
 * Cloud-file attachment built by the parser from the data object's path, md5, url and size; it
 * serializes these back under type 2000 and leaves out the local path when the JSON is built for
 * sending.
 */
package im.yixin.b.qiye.module.session.attachment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 云文件消息
 *
 */
public class CloudFileMessage extends SnapChatAttachment {

    public CloudFileMessage() {
    }

    public CloudFileMessage(JSONObject data) {
        path = data.getString("path");
        md5 = data.getString("md5");
        url = data.getString("url");
        // Size falls back to 0 when the key is absent.
        size = data.containsKey("size") ? data.getLong("size") : 0;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // With send true the local path is dropped; an empty md5 is also left out, while url
            // and size are written even when empty or zero.
            if (!send) {
                if (!TextUtils.isEmpty(path)) {
                    data.put("path", path);
                }
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put("md5", md5);
            }
            data.put("url", url);
            data.put("size", size);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return CustomAttachmentParser.buildJson(2000, data);
    }
}

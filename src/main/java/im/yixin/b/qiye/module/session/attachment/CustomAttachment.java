/*
 * Base class of the custom attachments: each subclass fixes its numeric type in the constructor
 * and implements fillFromJson and toJsonObject; parseBody skips null data, and toJson wraps the
 * subclass's object with the type through CustomAttachmentParser.buildJson.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    public CustomAttachment(int type) {
        this.type = type;
    }

    public final void parseBody(JSONObject data) {
        if (data != null) {
            fillFromJson(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachmentParser.buildJson(type, toJsonObject());
    }

    public final int getType() {
        return type;
    }

    protected abstract JSONObject toJsonObject();

    protected abstract void fillFromJson(JSONObject data);
}

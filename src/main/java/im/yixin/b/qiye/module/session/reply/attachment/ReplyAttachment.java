/*
 * Custom message attachment that carries a RepliedMessage and converts it to and from a JSON
 * object whose keys are that class's field names.
 */
package im.yixin.b.qiye.module.session.reply.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.attachment.CustomAttachment;
import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;

/**
 * 回复消息的附件，用于持久化时存储回复的信息
 */
public final class ReplyAttachment extends CustomAttachment {

    public RepliedMessage repliedMessage;

    public ReplyAttachment() {
        super(15);
    }

    @Override
    protected void fillFromJson(JSONObject data) {
        try {
            // If parsing fails, the error is only printed and repliedMessage keeps its previous
            // value, which is null on a fresh instance.
            this.repliedMessage = JSON.toJavaObject(data, RepliedMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(this.repliedMessage);
    }
}

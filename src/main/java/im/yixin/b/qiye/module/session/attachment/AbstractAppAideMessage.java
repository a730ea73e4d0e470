/*
 * Base for attachments that carry an AppAideInfo payload: subclasses fill the shared info field,
 * and serialization converts that bean to a JSON object with fastjson.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

/**
 * 小助手的业务消息的基类
 *
 */
public abstract class AbstractAppAideMessage extends CustomAttachment {

    protected AppAideInfo info;

    AbstractAppAideMessage(int type) {
        super(type);
    }

    @Override
    protected JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(info);
    }

    public final AppAideInfo getInfo() {
        return info;
    }

}

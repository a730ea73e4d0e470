/*
 * Type-2 attachment wrapping a UrlShare. The parser fills it from the data object, the
 * one-argument constructor builds one for sending, and the bean is converted back as data;
 * conversion failures are printed and leave urlShare null.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.teamsns.model.UrlShare;

/**
 * 网址分享消息
 *
 */
public final class UrlShareMessage extends CustomAttachment {

    public UrlShare urlShare;

    public UrlShareMessage() {
        super(2);
    }

    public UrlShareMessage(UrlShare urlShare) {
        super(2);
        this.urlShare = urlShare;
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        try {
            urlShare = JSON.toJavaObject(data, UrlShare.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(urlShare);
    }
}

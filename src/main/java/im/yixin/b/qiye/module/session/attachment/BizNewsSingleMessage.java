/*
 * Type-8 attachment that binds the data object to a BizNewsSingleInfo bean and converts that bean
 * back to the data object when serialized.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.BizNewsSingleInfo;

public class BizNewsSingleMessage extends CustomAttachment {

    public BizNewsSingleInfo info;

    public BizNewsSingleMessage() {
        super(8);
    }

    @Override
    protected final void fillFromJson(JSONObject data) {

        // On a failed conversion the stack trace is printed and info stays null.
        try {
            info = JSON.toJavaObject(data, BizNewsSingleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(info);
    }
}

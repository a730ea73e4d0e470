/*
 * Type-9 attachment whose wire data is a JSON array; the parser wraps that array under an "infos"
 * key, and fillFromJson binds the wrapped object to BizNewsMultiInfo.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.BizNewsMultiInfo;

public class BizNewsMultiMessage extends CustomAttachment {

    public BizNewsMultiInfo info;

    public BizNewsMultiMessage() {
        super(9);
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        try {
            String bodyJson = data.toJSONString();
            info = JSONObject.parseObject(bodyJson, BizNewsMultiInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toJson(boolean send) {
        // Overrides the base serializer so the list goes back out as a bare array, matching the
        // unwrapped wire form; with info null only the type is written.
        return CustomAttachmentParser.buildJson(type, info == null ? null : (JSONArray) JSONArray.toJSON(info.getInfos()));
    }

    @Override
    protected final JSONObject toJsonObject() {
        return null;
    }
}

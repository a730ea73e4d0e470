/*
 * Fallback attachment for unmatched types: it keeps the data object as JSON text and parses it
 * back when serialized, under type 0 rather than the original type.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public final class UnknownMessage extends CustomAttachment {

    private String rawJson;

    public UnknownMessage() {
        super(0);
    }

    @Override
    protected final JSONObject toJsonObject() {
        JSONObject json = null;
        try {
            // A parse failure is swallowed and yields null, so only the type is written.
            json = JSONObject.parseObject(rawJson);
        } catch (Exception ex) {
        }

        return json;
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        rawJson = data.toJSONString();
    }

}

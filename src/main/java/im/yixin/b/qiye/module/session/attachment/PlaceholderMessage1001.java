/*
 * Type-1001 attachment with no payload: parsing ignores data and serialization writes only the
 * type, e.g. {"type":1001}.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class PlaceholderMessage1001 extends CustomAttachment {

    public PlaceholderMessage1001() {
        super(1001);
    }

    @Override
    protected final JSONObject toJsonObject() {
        return null;
    }

    @Override
    protected final void fillFromJson(JSONObject data) {

    }
}

/*
 * Type-1002 attachment with no payload: parsing ignores data and serialization writes only the
 * type, e.g. {"type":1002}.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class PlaceholderMessage1002 extends CustomAttachment {

    public PlaceholderMessage1002() {
        super(1002);
    }

    @Override
    protected final JSONObject toJsonObject() {
        return null;
    }

    @Override
    protected final void fillFromJson(JSONObject data) {

    }
}

/*
 * Attachment built with 1000 whose final parse step ignores the JSON and whose final serialize
 * step returns null.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class BlankItemType1000 extends CustomAttachment {

    public BlankItemType1000() {
        super(1000);
    }

    @Override
    final protected void fillFromJson(JSONObject jsonObject) {

    }

    @Override
    final protected JSONObject toJsonObject() {
        return null;
    }
}

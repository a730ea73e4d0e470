/*
 * Attachment built with 16 whose parse step ignores the JSON and whose serialize step returns
 * null; both are final.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class BlankItemType16 extends CustomAttachment {

    public BlankItemType16() {
        super(16);
    }

    @Override
    final protected void fillFromJson(JSONObject jsonObject) {

    }

    @Override
    final protected JSONObject toJsonObject() {
        return null;
    }
}

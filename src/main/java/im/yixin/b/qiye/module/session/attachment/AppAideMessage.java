/*
 * Type-1 attachment that binds the message's data object to the inherited info field and converts
 * the same bean back to the data object when serialized.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

public class AppAideMessage extends AbstractAppAideMessage {

    public AppAideMessage() {
        super(1);
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        // A failed conversion is printed, and info keeps its earlier value, which is null for a
        // parser-made instance.
        try {
            info = JSON.toJavaObject(data, AppAideInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(info);
    }

}

/*
 * Converts an attachment's JSON body into an AppAideInfo object stored in the inherited info
 * field, and passes 4 to the parent constructor.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

public final class AppAideInfoItem extends AbstractAppAideMessage {

    public AppAideInfoItem() {
        super(4);
    }

    @Override
    protected void fillFromJson(JSONObject jsonObject) {
        try {
            // If conversion throws, the stack trace is printed and info keeps its previous value.
            info = JSON.toJavaObject(jsonObject, AppAideInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

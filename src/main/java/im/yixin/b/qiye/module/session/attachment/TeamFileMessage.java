/*
 * Type-6 attachment with the same TeamFileMeta binding as the type-5 attachment, but final and
 * with no getter for the meta; conversion failures are printed and leave fileMeta null.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

public final class TeamFileMessage extends CustomAttachment {

    protected TeamFileMeta fileMeta;

    public TeamFileMessage() {
        super(6);
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        try {
            fileMeta = JSON.toJavaObject(data, TeamFileMeta.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(fileMeta);
    }
}

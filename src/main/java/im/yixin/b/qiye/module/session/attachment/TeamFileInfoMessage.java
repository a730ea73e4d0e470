/*
 * Type-5 attachment that binds the data object to a TeamFileMeta, exposed by getFileMeta and
 * converted back for sending. A failed conversion is printed and leaves the meta null.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

public class TeamFileInfoMessage extends CustomAttachment {
    protected TeamFileMeta fileMeta;

    public TeamFileInfoMessage() {
        super(5);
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

    public final TeamFileMeta getFileMeta() {
        return fileMeta;
    }
}

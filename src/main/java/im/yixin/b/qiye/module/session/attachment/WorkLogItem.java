/*
 * Maps an attachment's JSON body to and from the public workLog field, built with 11, using
 * fastjson bean conversion in both directions.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.model.WorkLogModel;

public class WorkLogItem extends CustomAttachment {

    public WorkLogModel workLog;

    public WorkLogItem() {
        super(11);

    }

    @Override
    final protected void fillFromJson(JSONObject jsonObject) {
        try {
            // If conversion throws, the trace is printed and workLog keeps its old value, null for
            // a new item.
            workLog = JSON.toJavaObject(jsonObject, WorkLogModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final protected JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(workLog);
    }
}

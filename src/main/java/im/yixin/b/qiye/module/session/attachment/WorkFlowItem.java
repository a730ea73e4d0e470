/*
 * Maps an attachment's JSON body to and from the public workFlow field, built with 13, using
 * fastjson bean conversion in both directions.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.model.WorkFlowModel;

public class WorkFlowItem extends CustomAttachment {

    public WorkFlowModel workFlow;

    public WorkFlowItem() {
        super(13);
    }

    @Override
    final protected void fillFromJson(JSONObject jsonObject) {
        try {
            // If conversion throws, the trace is printed and workFlow keeps its old value, null
            // for a new item.
            workFlow = JSON.toJavaObject(jsonObject, WorkFlowModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final protected JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(workFlow);
    }

}

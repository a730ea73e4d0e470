/*
 * Type-10 attachment wrapping a MergeMsgsInfo, built either by the parser from the data object or
 * directly from an info object; the same bean is converted to JSON both for sending and for size
 * measurement.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;

public class MergeMsgsMessage extends CustomAttachment {

    public MergeMsgsInfo mergeMsgs;

    public MergeMsgsMessage() {
        super(10);
    }

    public MergeMsgsMessage(MergeMsgsInfo mergeMsgs) {
        super(10);
        this.mergeMsgs = mergeMsgs;
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        try {
            mergeMsgs = JSONObject.toJavaObject(data, MergeMsgsInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(mergeMsgs);
    }

    /**
     * Size is the UTF-16 char count of the serialized data object alone, without the type wrapper,
     * and 0 when nothing is set.
     */
    public final long getSize() {
        if (mergeMsgs == null) {
            return 0;
        }
        return toJsonObject().toJSONString().length();
    }

}

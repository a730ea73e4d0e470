package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.UpdateLabelsReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UpdateLabelsTrans extends FNHttpsTrans {
    public UpdateLabelsTrans(UpdateLabelsReqInfo data) {
        super(2000, 2135);
        // Kept on the base class so encode can fetch it through getReqData.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // The decoded value is a single Label, so callers must cast the returned Object to Label
        // before using it.
        return super.buildJsonToContactObj(response, Label.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.UPDATE_LABELS;
    }
}

/*
 * Sends the UPDATE_TASK_LABEL command. The SetTaskLabelsReqInfo is serialized to JSON by encode(),
 * and the reply is parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetTaskLabelsTrans extends FNHttpsTrans{

    public SetTaskLabelsTrans(SetTaskLabelsReqInfo setTaskLabelsInfo) {
        // The request object is stored unchanged, so encode() serializes whatever getReqData()
        // returns at that time.
        super(2000,2139);
        setReqData(setTaskLabelsInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String json) throws AuthException {
		return buildJsonToContactObj(json,NoResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.UPDATE_TASK_LABEL;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

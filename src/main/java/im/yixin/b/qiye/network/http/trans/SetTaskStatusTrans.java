/*
 * Sends the UPDATE_TASK_STATUS command. The SetTaskStatusReqInfo is serialized to JSON and the
 * reply is parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetTaskStatusTrans extends FNHttpsTrans{

    public SetTaskStatusTrans(SetTaskStatusReqInfo setTaskStatusReqInfo) {
        super(2000,2138);
        setReqData(setTaskStatusReqInfo);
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
		// Although the class name says "set", it reports UPDATE_TASK_STATUS. The label class
		// likewise reports UPDATE_TASK_LABEL.
		return FNHttpsPolicy.CMD.UPDATE_TASK_STATUS;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

/*
 * Sends the SET_TASK_MESSAGE_READ command. The SetTaskMsgReadReqInfo is serialized to JSON and the
 * reply is parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetTaskMsgReadReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetTaskMsgReadTrans extends FNHttpsTrans{

    public SetTaskMsgReadTrans(SetTaskMsgReadReqInfo taskMsgReadReqInfo) {
        super(2000,2144);
        setReqData(taskMsgReadReqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String json) throws AuthException {
		// The four task transactions share this NoResInfo parse step. They differ only in request
		// type, second number and command.
		return buildJsonToContactObj(json,NoResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SET_TASK_MESSAGE_READ;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

/*
 * Sends the SET_WORK_STATUS command. The body is a WorkStatus object from the workstatus module,
 * serialized directly to JSON, and the reply is parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.workstatus.WorkStatus;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetWorkStatusTrans extends FNHttpsTrans{
	
    public SetWorkStatusTrans(WorkStatus workStaus){
        super(2000,2149);
        // The stored request data is the WorkStatus object itself, not a ReqInfo type, and
        // encode() serializes it as it is.
        setReqData(workStaus);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		return buildJsonToContactObj(resInfo,NoResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SET_WORK_STATUS;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

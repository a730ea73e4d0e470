/*
 * Sends the SET_TASK_ALARM command. The SetTaskAlarmReqInfo is serialized to JSON and the reply is
 * parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetTaskAlarmTrans extends FNHttpsTrans{

    public SetTaskAlarmTrans(SetTaskAlarmReqInfo setTaskAlarmReqInfo) {
        // Every transaction here passes 2000 as the first number. The second differs from class to
        // class, except that the two SMS code classes share 2070.
        super(2000,2137);
        setReqData(setTaskAlarmReqInfo);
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
		return FNHttpsPolicy.CMD.SET_TASK_ALARM;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

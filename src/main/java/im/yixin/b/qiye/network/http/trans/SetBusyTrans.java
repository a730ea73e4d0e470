/*
 * Sends the SET_BUSY command. The SetBusyReqInfo is serialized to JSON and the reply is parsed
 * into a GetUserStatusResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetBusyReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetBusyTrans extends FNHttpsTrans{
	
    public SetBusyTrans(SetBusyReqInfo reqInfo) {
        super(2000,2014);
        setReqData(reqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		// Calls the three-argument parse helper with null as the last argument. SetUserStatusTrans
		// parses the same GetUserStatusResInfo through the two-argument form instead.
		return buildJsonToContactObj(resInfo,GetUserStatusResInfo.class,null);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SET_BUSY;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

/*
 * Sends a GetUserStatusReqInfo as JSON and parses the reply into a GetUserStatusResInfo, the same
 * result type that SetBusyTrans parses.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetUserStatusReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetUserStatusTrans extends FNHttpsTrans{
	
    public SetUserStatusTrans(GetUserStatusReqInfo reqInfo){
    	
        super(2000,2013);
        setReqData(reqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		return buildJsonToContactObj(resInfo,GetUserStatusResInfo.class);
	}

	@Override
	public int getCmd() {
		// Returns the literal 404 rather than an FNHttpsPolicy.CMD constant, which is why this
		// class does not import FNHttpsPolicy.
		return 404;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

/*
 * Sends the REMOVE_MOBILE command. The RemoveMobileReqInfo is stored and serialized to JSON by
 * encode(), and the reply is parsed into a UserActiveStatusResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.RemoveMobileReqInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class RemoveMobileTrans extends FNHttpsTrans{

    public RemoveMobileTrans(RemoveMobileReqInfo reqInfo) {
        super(2000,2129);
        setReqData(reqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		// Parses through buildJsonToContactObjNoCheck, not the buildJsonToContactObj helper that
		// the other transactions here call.
		return buildJsonToContactObjNoCheck(resInfo,UserActiveStatusResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.REMOVE_MOBILE;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

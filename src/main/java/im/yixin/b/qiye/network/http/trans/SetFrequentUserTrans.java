/*
 * Sends the SET_FREQUENT_USER command. The request is built from a SetFrequentUserReqInfo
 * serialized to JSON, and the reply is parsed into a GetFrequentUserListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetFrequentUserTrans extends FNHttpsTrans{

    public SetFrequentUserTrans(SetFrequentUserReqInfo reqInfo) {
        super(2000,2075);
        setReqData(reqInfo);
    }
    
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String json) throws AuthException {
		// The string "items" is the third argument of the parse helper. SearchUserListTrans passes
		// "list" in the same position.
		return buildJsonToContactObj(json,GetFrequentUserListResInfo.class,"items");
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SET_FREQUENT_USER;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

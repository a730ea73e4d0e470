/*
 * Sends the LOGIN command. The constructor stores the LoginReqInfo, encode() turns that stored
 * object into JSON with FNHttpsParser, and decode() parses the reply into a LoginResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.LoginReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class LoginTrans extends FNHttpsTrans{
	
    public LoginTrans(LoginReqInfo reqInfo) {
        // Two fixed numbers go to FNHttpsTrans first. The request is then stored so that encode()
        // can read it back through getReqData().
        super(2000,2004);
        setReqData(reqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		return buildJsonToContactObj(resInfo,LoginResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.LOGIN;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		// Returns null instead of a property map.
		return null;
	}

}

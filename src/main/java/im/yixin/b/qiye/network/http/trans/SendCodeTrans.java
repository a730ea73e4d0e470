/*
 * Sends a code request whose command depends on a flag. The one-argument constructor delegates
 * with false, while the two-argument one stores the flag for getCmd(). encode() and decode()
 * serialize the SendCodeReqInfo and parse a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SendCodeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SendCodeTrans extends FNHttpsTrans{

    /**
     * Assigned only in the constructor, so the command an instance reports stays fixed after
     * creation.
     */
    private boolean isLogined = false;
    
    public SendCodeTrans(SendCodeReqInfo sendCodeReqInfo) {
    	this(sendCodeReqInfo, false);
    }
    
    public SendCodeTrans(SendCodeReqInfo sendCodeReqInfo, boolean isLogined) {
        super(2000,2005);
        setReqData(sendCodeReqInfo);
    	this.isLogined = isLogined;
    }
    
	@Override
    public int getCmd() {
	    // Example: new SendCodeTrans(info) leaves isLogined false, so this returns SEND_CODE;
	    // passing true gives SEND_CODE_LOGINED.
	    return isLogined ? FNHttpsPolicy.CMD.SEND_CODE_LOGINED : FNHttpsPolicy.CMD.SEND_CODE;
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
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

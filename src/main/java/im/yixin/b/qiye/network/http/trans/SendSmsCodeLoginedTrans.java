/*
 * Sends the SEND_SMS_CODE_LOGINED command. The SendSmsCodeReqInfo is serialized to JSON and the
 * reply is parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SendSmsCodeLoginedTrans extends FNHttpsTrans{

    public SendSmsCodeLoginedTrans(SendSmsCodeReqInfo sendPsdSmsCodeInfo) {
        // Passes the same two numbers as SendSmsCodeTrans. The two classes differ only in the
        // command that getCmd() returns.
        super(2000,2070);
        setReqData(sendPsdSmsCodeInfo);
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
		return FNHttpsPolicy.CMD.SEND_SMS_CODE_LOGINED;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

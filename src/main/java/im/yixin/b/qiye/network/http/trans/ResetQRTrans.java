/*
 * Sends the RESET_QR_CODE command. The request is built from a ResetQRCodeReqInfo serialized to
 * JSON, and the reply is parsed into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.ResetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class ResetQRTrans extends FNHttpsTrans{

    public ResetQRTrans(ResetQRCodeReqInfo reqInfo) {
        super(2000,2022);
        setReqData(reqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		// Even with NoResInfo, the reply still runs through buildJsonToContactObj, so the parse
		// step is the same as for calls that return data.
		return buildJsonToContactObj(resInfo,NoResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.RESET_QR_CODE;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

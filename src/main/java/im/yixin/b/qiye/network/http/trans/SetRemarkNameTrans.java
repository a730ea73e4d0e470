/*
 * Sends the SET_REMARK_NAME command. The SetRemarkNameReqInfo stored by the constructor is
 * serialized to JSON by encode(), and decode() parses the reply into a SetRemarkResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.res.SetRemarkResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SetRemarkNameTrans  extends FNHttpsTrans{

    public SetRemarkNameTrans(SetRemarkNameReqInfo reqInfo) {
        // Two fixed numbers go to FNHttpsTrans first. The request is then stored for encode() to
        // read back through getReqData().
        super(2000,2073);
        setReqData(reqInfo);
    }
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		return buildJsonToContactObj(resInfo,SetRemarkResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SET_REMARK_NAME;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}
}

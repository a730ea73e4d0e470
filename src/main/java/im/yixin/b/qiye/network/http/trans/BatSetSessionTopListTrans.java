/*
 * Pins several sessions in one request. The constructor keeps the BatSetSessionTopReqInfo, encode
 * serializes it to JSON, decode parses the reply into NoResInfo, and getCmd returns
 * SESSION_SET_TOP_BAT.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.BatSetSessionTopReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class BatSetSessionTopListTrans extends FNHttpsTrans {
	public BatSetSessionTopListTrans(BatSetSessionTopReqInfo reqinfo) {
		super(2000,
				2085);
		setReqData(reqinfo);
	}

	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		// Uses the checked parse, buildJsonToContactObj, not the NoCheck variant that some sibling
		// classes call.
		return buildJsonToContactObj(result, NoResInfo.class);
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SESSION_SET_TOP_BAT;
	}
}

/*
 * Removes pinning from a single session, taking a SessionTopInfo rather than a batch request. The
 * constructor stores it so that encode can serialize it, and decode parses the reply into
 * NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CancelSessionTopTrans extends FNHttpsTrans {
	public CancelSessionTopTrans(SessionTopInfo reqinfo) {
		super(2000,
				2083);
		this.setReqData(reqinfo);
	}

	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		return this.buildJsonToContactObj(result, NoResInfo.class);
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		// This is the single-session command; the batch class uses SESSION_CANCEL_TOP_BAT instead.
		return FNHttpsPolicy.CMD.SESSION_CANCEL_TOP;
	}
}

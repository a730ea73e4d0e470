/*
 * Cancels pinning for several sessions in one request, using the BatSetSessionTopReqInfo request
 * type. encode serializes that request to JSON, decode parses the reply into NoResInfo, and getCmd
 * returns SESSION_CANCEL_TOP_BAT.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.BatSetSessionTopReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 批量取消会话置顶
 * @ClassName:BatCancelSessionTopListTrans 
 * @PackageName:im.yixin.b.qiye.network.http.trans 
 */
public class BatCancelSessionTopListTrans extends FNHttpsTrans {
	
	/**
	 * Takes the same request type as BatSetSessionTopListTrans; only the superclass integers and
	 * the command constant differ.
	 */
	public BatCancelSessionTopListTrans(BatSetSessionTopReqInfo reqinfo) {
		super(2000,
				2127);
		setReqData(reqinfo);
	}

	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		return buildJsonToContactObj(result, NoResInfo.class);
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SESSION_CANCEL_TOP_BAT;
	}

}

/*
 * Sends the ADD_GET_WEB_LIST command. The QueryWebListReqInfo given to the constructor is
 * serialized to JSON by encode(), and decode() parses the reply into a QueryWebListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.QueryWebListReqInfo;
import im.yixin.b.qiye.network.http.res.QueryWebListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class QueryWebListTrans extends FNHttpsTrans{
    public QueryWebListTrans(QueryWebListReqInfo reqInfo) {
        // Two fixed numbers go to FNHttpsTrans first. The request object is then stored for
        // encode() to read back via getReqData().
        super(2000,2026);
        setReqData(reqInfo);
    }
    
	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		return buildJsonToContactObj(resInfo,QueryWebListResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.ADD_GET_WEB_LIST;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}

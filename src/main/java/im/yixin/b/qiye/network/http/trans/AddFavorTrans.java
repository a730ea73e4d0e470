/*
 * Adds favorites. The constructor keeps the AddFavorReqInfo and encode turns it into JSON. decode
 * reads the reply into a FavorListResInfo through the base class's NoCheck parse method.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.AddFavorReqInfo;
import im.yixin.b.qiye.network.http.res.FavorListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class AddFavorTrans extends FNHttpsTrans {
	public AddFavorTrans(AddFavorReqInfo reqinfo) {
		super(2000,
				2088);
		this.setReqData(reqinfo);
	}

	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		// Besides the target class FavorListResInfo, this passes the extra key "favors" to the
		// base parser.
		return buildJsonToContactObjNoCheck(result, FavorListResInfo.class, "favors");
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.ADD_FAVORS;
	}

}

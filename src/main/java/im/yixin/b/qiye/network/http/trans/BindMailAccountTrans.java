/*
 * Binds a mail account. The stored BindMailAccountReqInfo is sent as JSON, the reply is parsed
 * into NoResInfo, and getCmd returns BIND_MAIL_ACCOUNT.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.BindMailAccountReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class BindMailAccountTrans extends FNHttpsTrans {

	/**
	 * The request has to be passed in here, because encode reads it back through getReqData and
	 * nothing else in this class sets it.
	 */
	public BindMailAccountTrans(BindMailAccountReqInfo reqinfo) {
		super(2000,
				2125);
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
		return FNHttpsPolicy.CMD.BIND_MAIL_ACCOUNT;
	}

}

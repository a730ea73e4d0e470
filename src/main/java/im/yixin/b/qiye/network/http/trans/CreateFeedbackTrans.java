/*
 * Submits feedback. The constructor stores a CreateFeedbackReqInfo, encode serializes it, and
 * decode parses the reply into NoResInfo with the NoCheck base parser. The command sent is
 * SUBMIT_FEEDBACK.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CreateFeedbackReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CreateFeedbackTrans extends FNHttpsTrans {
	/**
	 * The request has to be supplied here, since nothing else in this class sets or replaces it.
	 */
	public CreateFeedbackTrans(CreateFeedbackReqInfo reqinfo) {
		super(2000,
				2061);
		this.setReqData(reqinfo);
	}

	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		return buildJsonToContactObjNoCheck(result, NoResInfo.class);
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.SUBMIT_FEEDBACK;
	}

}

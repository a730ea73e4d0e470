/*
 * Fetches the unread-feedback state in one HTTPS round trip. The constructor keeps a
 * GetFeedbackUnreadReqInfo, encode serializes it to JSON with FNHttpsParser, and decode maps the
 * response to GetFeedbackUnreadResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetFeedbackUnreadReqInfo;
import im.yixin.b.qiye.network.http.res.GetFeedbackUnreadResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetFeedbackUnreadTrans extends FNHttpsTrans {

    public GetFeedbackUnreadTrans(final GetFeedbackUnreadReqInfo reqInfo) {
        // The request object is stored on the base class here so that encode can read it back with
        // getReqData. The two integers pass unchanged to FNHttpsTrans.
        super(2000, 2060);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObj(json,GetFeedbackUnreadResInfo.class);

    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FEEDBACK_UNREAD;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Builds one HTTPS transaction: the request object given to the constructor is turned into JSON by
 * encode, and decode maps the reply onto TelBookConferenceResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TelGetDetailAndStatusReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelGetDetailAndStatusTrans extends FNHttpsTrans {
    public TelGetDetailAndStatusTrans(TelGetDetailAndStatusReqInfo data) {
        super(2000, 2068);
        // Stored here because encode later reads it back through getReqData.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // Reuses the conference-booking result type, and any AuthException from the base parser
        // propagates to the caller.
        return super.buildJsonToContactObj(response, TelBookConferenceResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_GET_DETAILANDSTATUS;
    }
}

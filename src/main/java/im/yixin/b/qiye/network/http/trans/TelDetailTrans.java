/*
 * Fetches one conference's details: the TelDetailReqInfo request becomes JSON on encode, and the
 * reply is parsed into TelBookConferenceResInfo, as in the booking and cancel transactions.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TelDetailReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelDetailTrans extends FNHttpsTrans {

    public TelDetailTrans(TelDetailReqInfo reqData) {
        // Passes two fixed values to the base transaction and keeps the request so encode can
        // serialize it.
        super(2000, 2063);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_DETAIL;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

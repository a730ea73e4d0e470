/*
 * Sends a TelHistoryReqInfo as JSON and reads the reply into TelHistoryResInfo, both through
 * helpers of FNHttpsParser and the FNHttpsTrans base class.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TelHistoryReqInfo;
import im.yixin.b.qiye.network.http.res.TelHistoryResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelHistoryTrans extends FNHttpsTrans {
    public TelHistoryTrans(TelHistoryReqInfo data) {
        super(2000, 2057);
        // The request must be set at construction, since encode has no other source of data.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // Parsing is delegated to the base class helper, which may throw AuthException.
        return super.buildJsonToContactObj(response, TelHistoryResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_HISTORY;
    }
}

/*
 * Sends the FETCH_SUPERVISION command. The FetchSupervisionReqInfo handed to the constructor is
 * stored as request data, encode serializes it through FNHttpsParser, and decode maps the response
 * onto FetchSupervisionResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.FetchSupervisionReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSupervisionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class FetchSupervisionTrans extends FNHttpsTrans{

    public FetchSupervisionTrans(FetchSupervisionReqInfo reqInfo) {
        super(2000, 2147);
        // Encode relies on this, since it serializes the getReqData result without adding fields.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, FetchSupervisionResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FETCH_SUPERVISION;
    }

    /**
     * Returns null rather than building a property map.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

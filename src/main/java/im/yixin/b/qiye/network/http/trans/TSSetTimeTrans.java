/*
 * Sends a set-time request: the request object is serialized to JSON, and the reply is parsed into
 * the shared NoResInfo type.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSSetTimeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSSetTimeTrans extends FNHttpsTrans {

    public TSSetTimeTrans(TSSetTimeReqInfo reqData) {
        // Stores the request immediately, since encode builds the JSON body from getReqData.
        super(2000, 2041);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        // Uses buildJsonToContactObj, not the NoCheck form that TelBooksConferenceTrans calls.
        return buildJsonToContactObj(resData, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_SET_TIME;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Serializes a TelMyReqInfo to JSON under the TEL_MY command and maps the reply to a TelMyResInfo.
 * encode builds the JSON from whatever getReqData holds, which the constructor sets. getPropertys
 * returns null, so no headers are supplied.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.tel.TelMyReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelMyTrans extends FNHttpsTrans {
    public TelMyTrans(TelMyReqInfo reqData) {
        super(2000, 2090);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        // Reads the request back from the base class rather than from a field of its own.
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String ret) throws AuthException {
        return buildJsonToContactObj(ret, TelMyResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_MY;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

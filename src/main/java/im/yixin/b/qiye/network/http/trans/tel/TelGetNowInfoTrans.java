/*
 * Serializes a TelGetNowInfoReqInfo to JSON under the TEL_GET_NOW_INFO command and parses the
 * reply into a TelGetNowInfoResInfo. The constructor passes the request to setReqData. Then encode
 * reads it back with getReqData and builds the JSON with FNHttpsParser.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowInfoReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelGetNowInfoTrans extends FNHttpsTrans {
    public TelGetNowInfoTrans(TelGetNowInfoReqInfo reqData) {
        super(2000, 2094);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String ret) throws AuthException {
        return buildJsonToContactObj(ret, TelGetNowInfoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_GET_NOW_INFO;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null, so this class adds no header map.
        return null;
    }
}

/*
 * Serializes a TelEndNowReqInfo to JSON under the TEL_END_NOW command. Its reply is parsed into
 * TelGetNowItemResInfo rather than a class of its own, so any field change in that class also
 * changes what this request yields.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.tel.TelEndNowReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelEndNowTrans extends FNHttpsTrans {
    public TelEndNowTrans(TelEndNowReqInfo reqData) {
        super(2000, 2097);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String ret) throws AuthException {
        return buildJsonToContactObj(ret, TelGetNowItemResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_END_NOW;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null instead of a map, so no headers come from this class.
        return null;
    }
}

/*
 * Sends a smile request: the request object becomes JSON on encode, and the reply is parsed into
 * TSPutSmileResInfo with "smile" as the key for the base parser.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSPutSmileReqInfo;
import im.yixin.b.qiye.network.http.res.TSPutSmileResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSPutSmileTrans extends FNHttpsTrans {

    public TSPutSmileTrans(TSPutSmileReqInfo reqData) {
        // Passes two fixed values to the base transaction, then keeps the request that encode will
        // serialize.
        super(2000, 2036);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TSPutSmileResInfo.class,"smile");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_PUT_SMILE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends an UrgeReqInfo as JSON and parses the response into UrgeResInfo, with getCmd reporting the
 * URGE_STATUS_QUERY command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.UrgeReqInfo;
import im.yixin.b.qiye.network.http.res.UrgeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UrgeQueryTrans extends FNHttpsTrans {
    public UrgeQueryTrans(UrgeReqInfo data) {
        super(2000, 2117);
        // Required before encode, which serializes whatever getReqData returns.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // The parsing helper is inherited from FNHttpsTrans and may throw AuthException, which
        // this method only declares.
        return super.buildJsonToContactObj(response, UrgeResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.URGE_STATUS_QUERY;
    }
}

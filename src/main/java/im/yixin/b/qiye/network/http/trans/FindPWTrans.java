/*
 * Sends the FIND_PW command. The FindPWReqInfo from the constructor becomes the request data,
 * encode serializes it with FNHttpsParser, and decode reads the reply as FindPWResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.FindPWReqInfo;
import im.yixin.b.qiye.network.http.res.FindPWResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class FindPWTrans extends FNHttpsTrans {
    public FindPWTrans(FindPWReqInfo findReq) {
        super(2000, 2008);
        // Encode later serializes exactly this object through getReqData.
        setReqData(findReq);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * The reply is parsed with buildJsonToContactObj, not the NoCheck variant.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, FindPWResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FIND_PW;
    }

    /**
     * Returns null, so no property map is given.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

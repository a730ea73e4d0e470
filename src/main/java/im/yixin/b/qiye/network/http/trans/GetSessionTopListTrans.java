/*
 * Fetches the session top list. The constructor takes no request argument, so encode serializes
 * whatever request data the base holds, and decode parses the reply into GetSessionTopListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.GetSessionTopListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetSessionTopListTrans extends FNHttpsTrans {

    /**
     * No setReqData call is made here. encode therefore works on the base class's own request
     * data, not a caller-supplied object.
     */
    public GetSessionTopListTrans() {
        super(2000, 2084);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // The key name given to the parser here is "result", not the "items" used by the remark
        // and frequent-user lists.
        return buildJsonToContactObj(json,GetSessionTopListResInfo.class,"result");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.SESSION_GET_TOP_LIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

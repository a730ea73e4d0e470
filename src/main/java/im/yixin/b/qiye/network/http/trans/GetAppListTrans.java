/*
 * Sends the GET_APP_LIST command. Encode serializes the stored GetAppListReqInfo through
 * FNHttpsParser, and decode parses the reply into GetAppListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetAppListReqInfo;
import im.yixin.b.qiye.network.http.res.GetAppListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetAppListTrans extends FNHttpsTrans {
    public GetAppListTrans(GetAppListReqInfo listReqInfo) {
        super(2000, 2025);
        // This must be set before encode, which reads it back through getReqData.
        setReqData(listReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes the extra string argument "companys" to the inherited parser together with the result
     * class.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, GetAppListResInfo.class, "companys");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_APP_LIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

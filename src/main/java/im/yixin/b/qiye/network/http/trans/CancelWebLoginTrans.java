/*
 * Cancels a web login. The CancelWebLoginReqInfo stored at construction is serialized to JSON and
 * the reply is parsed into NoResInfo. getCmd returns CANCEL_WEB_LOGIN, and getPropertys returns
 * null.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CancelWebLoginReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CancelWebLoginTrans extends FNHttpsTrans {
    public CancelWebLoginTrans(CancelWebLoginReqInfo reqinfo) {
        super(2000, 2059);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        // Parses with the NoCheck variant of the base method. CancelSessionTopTrans and
        // BindMailAccountTrans also return NoResInfo, but they parse through
        // buildJsonToContactObj.
        return buildJsonToContactObjNoCheck(result, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CANCEL_WEB_LOGIN;
    }

}

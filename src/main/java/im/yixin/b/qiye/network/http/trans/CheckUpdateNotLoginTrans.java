/*
 * Requests upgrade information through the CHECK_UPDATE_NOTLOGIN command. A GetUpgradeReqInfo is
 * sent as JSON, and the reply is parsed into GetUpgradeResInfo with the NoCheck base parser.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CheckUpdateNotLoginTrans extends FNHttpsTrans {
    public CheckUpdateNotLoginTrans(GetUpgradeReqInfo reqinfo) {
        super(2000, 2062);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        // Uses the NoCheck parse, unlike classes such as BindEmailTrans that call
        // buildJsonToContactObj.
        return buildJsonToContactObjNoCheck(result, GetUpgradeResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CHECK_UPDATE_NOTLOGIN;
    }
}

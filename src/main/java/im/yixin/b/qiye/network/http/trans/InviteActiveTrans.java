/*
 * Sends an activation invite. The stored InviteActiveReqInfo is encoded to JSON, and the response
 * is parsed with the NoCheck variant into UserActiveStatusResInfo, the class
 * GetUserActiveStatusTrans also decodes.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.InviteActiveReqInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class InviteActiveTrans extends FNHttpsTrans {

    public InviteActiveTrans(final InviteActiveReqInfo reqInfo) {
        super(2000, 2128);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // This transaction shares its response class with the status query. A field change in
        // UserActiveStatusResInfo therefore affects both transactions.
        return buildJsonToContactObjNoCheck(json, UserActiveStatusResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.INVITE_ACTIVE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

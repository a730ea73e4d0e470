/*
 * Queries a user's active status. The stored GetUserActiveStatusReqInfo is sent as JSON, and the
 * reply is parsed into UserActiveStatusResInfo, the same class InviteActiveTrans decodes.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetUserActiveStatusReqInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetUserActiveStatusTrans extends FNHttpsTrans {

    public GetUserActiveStatusTrans(final GetUserActiveStatusReqInfo reqInfo) {
        // Stores the request on the base class, where encode reads it back. The two integers go
        // unchanged to FNHttpsTrans.
        super(2000, 2126);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Parsed with the NoCheck variant rather than buildJsonToContactObj, and with no key name.
        return buildJsonToContactObjNoCheck(json, UserActiveStatusResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_USER_ACTIVE_STATE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Serializes a TelAddMemberReqInfo to JSON and parses the reply into a TelAddMemberResInfo under
 * the TEL_ADD_MEMBER command. The constructor hands the request to setReqData, and encode later
 * reads it back through getReqData, so the object must be set before encode runs.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.tel.TelAddMemberReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelAddMemberResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelAddMemberTrans extends FNHttpsTrans {
    public TelAddMemberTrans(TelAddMemberReqInfo reqData) {
        super(2000, 2095);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String ret) throws AuthException {
        return buildJsonToContactObj(ret, TelAddMemberResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_ADD_MEMBER;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null, so this class supplies no extra headers.
        return null;
    }
}

/*
 * Fetches information for a list of users. encode writes the stored GetInfoUserListReqInfo as
 * JSON, and decode parses the reply into GetUserInfoListResInfo under the GET_USERLIST command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetInfoUserListReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetUserInfoListTrans extends FNHttpsTrans {

    public GetUserInfoListTrans(final GetInfoUserListReqInfo reqInfo) {
        super(2000, 2010);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Uses the two-argument form with no key name, unlike the decoders that pass "items" or
        // "result".
        return buildJsonToContactObj(json,GetUserInfoListResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_USERLIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

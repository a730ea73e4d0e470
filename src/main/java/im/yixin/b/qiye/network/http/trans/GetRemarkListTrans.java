/*
 * Fetches the remark list. A GetRemarkNameReqInfo is stored and encoded as JSON, and the response
 * is parsed into GetRemarkResInfo under the GET_REMARK_LIST command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.res.GetRemarkResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetRemarkListTrans extends FNHttpsTrans {

    public GetRemarkListTrans(final GetRemarkNameReqInfo reqInfo) {
        super(2000, 2121);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Passes "items" as the key name to the three-argument parser, the same form
        // GetFrequentUserListTrans uses, rather than the two-argument call.
        return buildJsonToContactObj(json,GetRemarkResInfo.class,"items");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_REMARK_LIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Fetches visibility permissions. The constructor stores a GetVisiblePermissionReqInfo, encode
 * turns it into JSON through FNHttpsParser, and decode parses the reply into
 * GetVisiblePermissionResInfo under the GET_VISIBLE_PERMISSION command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetVisiblePermissionReqInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetVisiblePermissionTrans extends FNHttpsTrans{
    public GetVisiblePermissionTrans(final GetVisiblePermissionReqInfo reqInfo) {
        // Storing the request here is what encode later reads with getReqData. The two integers go
        // to FNHttpsTrans unchanged.
        super(2000, 2122);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObj(json,GetVisiblePermissionResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_VISIBLE_PERMISSION;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

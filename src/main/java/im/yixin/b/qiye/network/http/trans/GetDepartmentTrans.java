/*
 * Requests department data in one HTTPS transaction. The constructor stores a
 * GetDepartmentReqInfo, encode turns it into JSON through FNHttpsParser, and decode parses the
 * reply into GetDepartmentResInfo under the GET_DEPARTMENT command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetDepartmentReqInfo;
import im.yixin.b.qiye.network.http.res.GetDepartmentResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetDepartmentTrans extends FNHttpsTrans {

    public GetDepartmentTrans(final GetDepartmentReqInfo reqInfo) {
        // The two integers go unchanged to the FNHttpsTrans constructor. The request is stored
        // here because encode reads it back through getReqData.
        super(2000, 2118);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Calls buildJsonToContactObj with only the response class, with no key name and not the
        // NoCheck variant.
        return buildJsonToContactObj(json,GetDepartmentResInfo.class);

    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_DEPARTMENT;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends a company-info request. The constructor stores a GetCompanyInfoReqInfo, encode serializes
 * it through FNHttpsParser, and decode parses the reply into GetCompanyInfoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetCompanyInfoReqInfo;
import im.yixin.b.qiye.network.http.res.GetCompanyInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetCompanyInfoTrans extends FNHttpsTrans{

    public GetCompanyInfoTrans(GetCompanyInfoReqInfo reqInfo) {
        // Passes 2000 and 2120 to the base constructor, the same pair that GetCompanyConfigTrans
        // passes.
        super(2000, 2120);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, GetCompanyInfoResInfo.class);
    }

    /**
     * Returns the literal 501 instead of an FNHttpsPolicy constant.
     */
    @Override
    public int getCmd() {
        return 501;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

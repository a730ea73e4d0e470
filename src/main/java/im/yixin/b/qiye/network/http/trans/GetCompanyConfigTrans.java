/*
 * Sends the GET_COMPANY_CONFIG command. The GetCompanyConfigReqInfo from the constructor is stored
 * as request data, encode serializes it through FNHttpsParser, and decode maps the reply onto
 * GetCompanyConfigResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetCompanyConfigReqInfo;
import im.yixin.b.qiye.network.http.res.GetCompanyConfigResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**配置项*/
public class GetCompanyConfigTrans extends FNHttpsTrans{

    public GetCompanyConfigTrans(GetCompanyConfigReqInfo info){
         super(2000, 2120);
         // Encode reads this back through getReqData and sends it unchanged.
         setReqData(info);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * The reply is parsed with buildJsonToContactObj, not the NoCheck variant.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, GetCompanyConfigResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_COMPANY_CONFIG;
    }

    /**
     * Returns null, so no property map is built.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

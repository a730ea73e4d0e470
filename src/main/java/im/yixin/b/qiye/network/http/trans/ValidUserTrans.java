/*
 * Sends a ValidUserReqInfo as JSON and decodes the reply into ValidUserResInfo, so callers receive
 * a typed result rather than the NoResInfo the password checks use.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.ValidUserReqInfo;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class ValidUserTrans extends FNHttpsTrans {

    public ValidUserTrans(ValidUserReqInfo data){
        super(2000, 2002);
        // Encode depends on this value being set first.
        super.setReqData(data);
    }

    @Override
    public Object encode(){
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException{
        // Any AuthException from the base helper reaches the caller unchanged.
        return super.buildJsonToContactObj(response, ValidUserResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd(){
        return FNHttpsPolicy.CMD.VALIDUSER;
    }
}

/*
 * Sends a ValidPWReqInfo as JSON and decodes the answer into NoResInfo; it differs from
 * ValidPWTrans only in its constructor codes and the VALID_PW_SETTING command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.ValidPWReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class ValidPWForSettingTrans extends FNHttpsTrans {

    public ValidPWForSettingTrans(ValidPWReqInfo data){
        super(2000, 2024);
        // The data object is what encode serializes, so it has to be set here.
        super.setReqData(data);
    }

    @Override
    public Object encode(){
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException{
        // An AuthException from the base helper is declared, not handled.
        return super.buildJsonToContactObj(response, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd(){
        return FNHttpsPolicy.CMD.VALID_PW_SETTING;
    }
}

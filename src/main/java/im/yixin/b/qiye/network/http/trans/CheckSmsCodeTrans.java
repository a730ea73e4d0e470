/*
 * Verifies an SMS code. The CheckSmsCodeReqInfo kept by the constructor is serialized to JSON, and
 * the reply is parsed into NoResInfo through the checked base parser. getCmd returns
 * CHECK_SMS_CODE.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CheckSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CheckSmsCodeTrans extends FNHttpsTrans {

    public CheckSmsCodeTrans(CheckSmsCodeReqInfo reqinfo) {
        super(2000, 2123);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        // With NoResInfo as the target, any AuthException thrown by buildJsonToContactObj passes
        // out of decode unchanged.
        return this.buildJsonToContactObj(result, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CHECK_SMS_CODE;
    }

}

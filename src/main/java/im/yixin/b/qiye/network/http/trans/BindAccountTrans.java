/*
 * Binds an account and reads the reply as a LoginResInfo. The constructor stores the
 * BindAccountReqInfo so that encode can serialize it to JSON, and getCmd supplies BIND_ACCOUNT as
 * the command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.BindAccountReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class BindAccountTrans extends FNHttpsTrans {
    public BindAccountTrans(BindAccountReqInfo reqinfo) {
        super(2000, 2124);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        // Parsing goes through buildJsonToContactObj with LoginResInfo as the target class. Any
        // AuthException it throws is not caught here and propagates to the caller.
        return this.buildJsonToContactObj(result, LoginResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.BIND_ACCOUNT;
    }
}

/*
 * Runs email authentication. The stored InlineEmailAuthReqInfo is encoded to JSON, and the
 * response is parsed into InlineEmailAuthResInfo through buildJsonToContactObj under the
 * INLINE_EMAIL_AUTH command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.InlineEmailAuthReqInfo;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class InlineEmailAuthTrans extends FNHttpsTrans{
    public InlineEmailAuthTrans(final InlineEmailAuthReqInfo reqInfo) {
        // The request is stored on the base class before any encode call, which reads it back
        // through getReqData. The two integers pass unchanged to FNHttpsTrans.
        super (2000, 2066);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObj(json,InlineEmailAuthResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.INLINE_EMAIL_AUTH;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

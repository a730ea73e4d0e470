/*
 * Unbinds an email account. The stored InlineUnBindEmailReqInfo is sent as JSON, and the reply is
 * decoded with the NoCheck parser into a String, mirroring InlineBindEmailTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.InlineUnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class InlineUnBindEmailTrans extends FNHttpsTrans{
    public InlineUnBindEmailTrans(final InlineUnBindEmailReqInfo reqInfo) {
        super (2000, 2065);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObjNoCheck(json,String.class);
    }

    @Override
    public int getCmd() {
        // The constant is ACT_INLINE_EMAIL_UNBIND, while the bind transaction uses
        // INLINE_EMAIL_BIND. A search by one prefix finds only one of the pair.
        return FNHttpsPolicy.CMD.ACT_INLINE_EMAIL_UNBIND;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

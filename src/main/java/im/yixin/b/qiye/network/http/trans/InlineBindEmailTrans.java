/*
 * Binds an email account. encode sends the stored InlineBindEmailReqInfo as JSON, and decode reads
 * the reply with the NoCheck parser, typed on String rather than on a response class.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.InlineBindEmailReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class InlineBindEmailTrans extends FNHttpsTrans{
    public InlineBindEmailTrans(final InlineBindEmailReqInfo reqInfo) {
        super (2000, 2064);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // With String.class as the target, no dedicated response object is built.
        // InlineEmailAuthTrans and InlineGetBindInfoTrans, by contrast, do build one.
        return buildJsonToContactObjNoCheck(json,String.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.INLINE_EMAIL_BIND;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

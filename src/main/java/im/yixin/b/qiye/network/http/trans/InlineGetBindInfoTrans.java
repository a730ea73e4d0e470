/*
 * Fetches email binding information. encode serializes the stored InlineGetBindInfoReqInfo, and
 * decode parses the reply into InlineGetBindInfoResInfo with buildJsonToContactObj, under
 * INLINE_EMAIL_BIND_INFO.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.InlineGetBindInfoReqInfo;
import im.yixin.b.qiye.network.http.res.InlineGetBindInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class InlineGetBindInfoTrans extends FNHttpsTrans{
    public InlineGetBindInfoTrans(final InlineGetBindInfoReqInfo reqInfo) {
        super (2000, 2067);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // This one builds a typed response object. The bind and unbind transactions instead decode
        // to String through the NoCheck variant.
        return buildJsonToContactObj(json,InlineGetBindInfoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.INLINE_EMAIL_BIND_INFO;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

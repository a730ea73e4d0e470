/*
 * Asks whether a mobile number is visible. encode serializes the stored IsMobileVisibleReqInfo,
 * and decode parses the reply into NoResInfo under the IS_MOBILE_VISIBLE command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.IsMobileVisibleReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class IsMobileVisibleTrans extends FNHttpsTrans{

    public IsMobileVisibleTrans(final IsMobileVisibleReqInfo reqInfo) {
        // The request is kept on the base class for encode to read back. The two integers are
        // forwarded unchanged.
        super(2000, 2072);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Decodes to NoResInfo rather than a request-specific response class. It goes through
        // buildJsonToContactObj, not the NoCheck variant the email bind calls use.
        return buildJsonToContactObj(json,NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.IS_MOBILE_VISIBLE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

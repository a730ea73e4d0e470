/*
 * Sends a conference query with no request object of its own and parses the reply into
 * TelBookConferenceResInfo, the type also used for booking, cancel and detail.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelConferenceTrans extends FNHttpsTrans {

    public TelConferenceTrans() {
        // No setReqData follows, so encode serializes whatever getReqData returns in the base
        // class.
        super(2000, 2054);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_CONFERENCE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

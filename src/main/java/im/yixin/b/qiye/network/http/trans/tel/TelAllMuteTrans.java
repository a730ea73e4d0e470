/*
 * Sends a TelAllMuteReqInfo as JSON under the TEL_All_MUTE command. The request is stored in the
 * constructor and read back by encode. The reply is not mapped to a result class but handed to
 * buildJsonToString.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.tel.TelAllMuteReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelAllMuteTrans extends FNHttpsTrans {
    public TelAllMuteTrans(TelAllMuteReqInfo reqData) {
        super(2000, 2116);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String ret) throws AuthException {
        return buildJsonToString(ret);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_All_MUTE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // No header map is supplied; null is returned.
        return null;
    }
}

/*
 * Builds the ADD_GROUP_BY_QR_CODE request on the FNSignGetHttpsTrans base, with no request object.
 * Encode returns null, and decode reads the reply as EnterGroupByQRResInfo through
 * buildJsonToContactObjNoCheck.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.EnterGroupByQRResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNSignGetHttpsTrans;

import java.util.HashMap;

public class EnterGroupByQRSTrans extends FNSignGetHttpsTrans {
    public EnterGroupByQRSTrans() {
        // Passes 1000 and 1001 rather than 2000 and a 2xxx code, and sets no request data.
        super(1000, 1001);
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObjNoCheck(resp, EnterGroupByQRResInfo.class);
    }

    @Override
    public Object encode() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.SCMD.ADD_GROUP_BY_QR_CODE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

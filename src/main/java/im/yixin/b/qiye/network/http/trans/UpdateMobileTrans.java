/*
 * Sends an UpdateMobileReqInfo as JSON and decodes the reply into NoResInfo, using the same
 * helpers as its sibling transactions.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.UpdateMobileReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UpdateMobileTrans extends FNHttpsTrans {
    public UpdateMobileTrans(UpdateMobileReqInfo data) {
        super(2000, 2071);
        // Must be set before encode runs, which reads it back via getReqData.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // NoResInfo is also the result type of the user-info update, the code check and the
        // password checks.
        return super.buildJsonToContactObj(response, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.UPDATE_MOBILE;
    }
}

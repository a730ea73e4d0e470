/*
 * Sends an UpdatePWReqInfo as JSON in encode and maps the response onto UpdatePWResInfo in decode.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.UpdatePWReqInfo;
import im.yixin.b.qiye.network.http.res.UpdatePWResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UpdatePWTrans extends FNHttpsTrans {
    public UpdatePWTrans(UpdatePWReqInfo data) {
        super(2000, 2012);
        // Encode serializes exactly this object, so it has to be populated before the transaction
        // is sent.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // Unlike the mobile and user-info updates, this reply has its own result type rather than
        // NoResInfo.
        return super.buildJsonToContactObj(response, UpdatePWResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.UPDATE_PW;
    }
}

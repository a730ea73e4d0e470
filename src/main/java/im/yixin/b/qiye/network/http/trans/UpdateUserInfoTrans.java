/*
 * Sends an UpdateUserInfoReqInfo as JSON and decodes the reply into NoResInfo, matching
 * UpdateMobileTrans apart from its request type, constructor codes and command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UpdateUserInfoTrans extends FNHttpsTrans {
    public UpdateUserInfoTrans(UpdateUserInfoReqInfo data) {
        super(2000, 2011);
        // Stored so that encode, which takes no arguments, can read it back.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // An AuthException thrown by the base helper is not caught here.
        return super.buildJsonToContactObj(response, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.UPDATE_USERINFO;
    }
}

/*
 * Sends conference settings: the TelConfigReqInfo request is serialized to JSON on encode, and the
 * reply is parsed into TelConfigResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TelConfigReqInfo;
import im.yixin.b.qiye.network.http.res.TelConfigResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/*设置电话会议*/
public class TelConfigTrans extends FNHttpsTrans {

    public TelConfigTrans(TelConfigReqInfo reqData) {
        // Stores the request right after the base constructor, as encode reads the body back
        // through getReqData.
        super(2000, 2053);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        // Uses its own result type, unlike the other conference transactions that share
        // TelBookConferenceResInfo.
        return buildJsonToContactObj(resData, TelConfigResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_CONFIG;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

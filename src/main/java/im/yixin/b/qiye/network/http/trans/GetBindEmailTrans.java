/*
 * Sends the MAIL_GET command. The GetBindEmailReqInfo given to the constructor is stored as
 * request data, encode serializes it through FNHttpsParser, and decode maps the reply onto
 * GetBindEmailResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetBindEmailReqInfo;
import im.yixin.b.qiye.network.http.res.GetBindEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetBindEmailTrans extends FNHttpsTrans {
    public GetBindEmailTrans(GetBindEmailReqInfo reqInfo) {
        super(2000, 2052);
        // Stored here because encode reads the request only through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, GetBindEmailResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.MAIL_GET;
    }

    /**
     * Returns null rather than a property map.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

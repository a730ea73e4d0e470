/*
 * Binds an email address. encode turns the BindEmailReqInfo stored by the constructor into JSON,
 * and decode parses the server text into a BindEmailResInfo. getCmd reports MAIL_BIND.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.BindEmailReqInfo;
import im.yixin.b.qiye.network.http.res.BindEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class BindEmailTrans extends FNHttpsTrans {
    public BindEmailTrans(BindEmailReqInfo reqinfo) {
        super(2000, 2050);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        return this.buildJsonToContactObj(result, BindEmailResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returning null means this request supplies no extra property map.
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.MAIL_BIND;
    }
}

/*
 * Performs the biz login call. encode serializes the BizLoginReqInfo given to the constructor, and
 * decode turns the server's text into a BizLoginResInfo through the checked base parser. getCmd
 * returns BIZ_LOGIN.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.BizLoginReqInfo;
import im.yixin.b.qiye.network.http.res.BizLoginResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class BizLoginTrans extends FNHttpsTrans {
    public BizLoginTrans(BizLoginReqInfo reqinfo) {
        super(2000, 2027);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {

        // Any AuthException raised by the base parser is not caught here and reaches the caller of
        // decode.
        return buildJsonToContactObj(result, BizLoginResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.BIZ_LOGIN;
    }
}

/*
 * Fetches special-contact messages. The constructor stores a FetchSpecialContactMessageReqInfo,
 * encode serializes it with FNHttpsParser, and decode parses the reply into
 * FetchSpecialContactMessageResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSpecialContactMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class FetchSpecialContactMessageTrans extends FNHttpsTrans {

    public FetchSpecialContactMessageTrans(FetchSpecialContactMessageReqInfo info) {
        super(2000, 2130);
        // This must be set before encode, which serializes whatever getReqData returns.
        setReqData(info);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Calls the NoCheck parser rather than buildJsonToContactObj, and passes the extra argument
     * "data" together with the result class.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObjNoCheck(resp, FetchSpecialContactMessageResInfo.class, "data");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FETCH_SPECIAL_CONTACT_MESSAGE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

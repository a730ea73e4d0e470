/*
 * Requests a ticket. encode serializes the stored GetTicketReqInfo to JSON, and decode maps the
 * response onto GetTicketResInfo through the NoCheck parser, under the ADD_GET_TICKET command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.network.http.res.GetTicketResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetTicketTrans extends FNHttpsTrans {

    public GetTicketTrans(final GetTicketReqInfo reqInfo) {
        // The request is stored on the base class so that encode can read it back through
        // getReqData. The two integers pass to FNHttpsTrans unchanged.
        super(2000, 2029);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObjNoCheck(json, GetTicketResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.ADD_GET_TICKET;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

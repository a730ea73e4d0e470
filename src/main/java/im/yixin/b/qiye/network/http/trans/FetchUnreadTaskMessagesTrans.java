/*
 * Fetches unread task messages under the FETCH_UNREAD_TASK_MESSAGES command. The
 * FetchUnreadTaskMessagesReqInfo passed in is stored as request data, encode serializes it through
 * FNHttpsParser, and decode parses the reply into FetchUnreadTaskMessagesResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.FetchUnreadTaskMessagesReqInfo;
import im.yixin.b.qiye.network.http.res.FetchUnreadTaskMessagesResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class FetchUnreadTaskMessagesTrans extends FNHttpsTrans{
    public FetchUnreadTaskMessagesTrans(FetchUnreadTaskMessagesReqInfo reqInfo) {
        super(2000, 2143);
        // Encode reads this back through getReqData and adds no fields of its own.
        setReqData(reqInfo);
    }


    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, FetchUnreadTaskMessagesResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FETCH_UNREAD_TASK_MESSAGES;
    }

    /**
     * Returns null instead of a property map.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

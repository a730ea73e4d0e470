/*
 * Fetches a single feed: the request object is serialized to JSON, and the reply is parsed into
 * TSGetFeedResInfo with "feed" named as the key for the base parser.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSGetFeedReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSGetFeedTrans extends FNHttpsTrans {

    public TSGetFeedTrans(TSGetFeedReqInfo reqData) {
        // Stores the request right after the base constructor, since encode reads it back through
        // getReqData.
        super(2000, 2033);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TSGetFeedResInfo.class,"feed");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_FEED;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

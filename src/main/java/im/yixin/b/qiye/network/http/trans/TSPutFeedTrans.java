/*
 * Publishes a feed: encode serializes the request object to JSON, and decode parses the reply into
 * TSPutFeedResInfo with "feed" as the key for the base parser.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.res.TSPutFeedResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSPutFeedTrans extends FNHttpsTrans {

    public TSPutFeedTrans(TSPutFeedReqInfo reqData) {
        // Stores the request right after the base constructor so encode can read it back through
        // getReqData.
        super(2000, 2031);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TSPutFeedResInfo.class,"feed");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_PUT_FEED;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

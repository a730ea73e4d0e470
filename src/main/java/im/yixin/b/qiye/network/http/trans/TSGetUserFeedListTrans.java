/*
 * Fetches one user's feed list: the request becomes JSON on encode, and the reply is parsed into
 * TSGetUserFeedListResInfo under the "feeds" key.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSGetUserFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetUserFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSGetUserFeedListTrans extends FNHttpsTrans {

    public TSGetUserFeedListTrans(TSGetUserFeedListReqInfo reqData) {
        // Stores the request so encode can read it back.
        super(2000, 2045);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        // Unlike TSGetFeedListTrans, no pinned-feed reordering follows, and the parsed object is
        // returned rather than the raw string.
        return buildJsonToContactObj(resData, TSGetUserFeedListResInfo.class,"feeds");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_USER_FEEDLIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Wraps a comment-list request for the HTTP layer: the request object is serialized to JSON on
 * encode, and the reply JSON is mapped onto TSGetCommentListResInfo on decode.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSGetCommentListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetCommentListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSGetCommentListTrans extends FNHttpsTrans {

    public TSGetCommentListTrans(TSGetCommentListReqInfo reqData) {
        // Passes two fixed values to the base transaction; the request must be stored right after,
        // since encode reads it back through getReqData.
        super(2000, 2037);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TSGetCommentListResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_COMMENTLIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

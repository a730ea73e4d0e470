/*
 * Deletes a comment: the request object is serialized to JSON, and the reply is parsed into the
 * shared NoResInfo type rather than a comment-specific result.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSRemoveCommentReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSRemoveCommentTrans extends FNHttpsTrans {

    public TSRemoveCommentTrans(TSRemoveCommentReqInfo reqData) {
        // Stores the request for encode; without it the JSON body would be built from whatever the
        // base class holds.
        super(2000, 2038);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_REMOVE_COMMENT;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

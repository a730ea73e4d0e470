/*
 * Requests the comments that follow a given comment id: encode turns the request object into JSON,
 * and decode maps the reply onto TSGetCommentsAfterCommentIdResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSGetCommentsAfterCommentIdReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetCommentsAfterCommentIdResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSGetCommentsAfterCommentIdTrans extends FNHttpsTrans {

    public TSGetCommentsAfterCommentIdTrans(TSGetCommentsAfterCommentIdReqInfo reqData) {
        // Passes two fixed values to the base transaction and stores the request for encode to
        // read.
        super(2000, 2047);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        // No key argument is passed, unlike the feed and topic transactions that name a JSON key
        // for the base parser.
        return buildJsonToContactObj(resData, TSGetCommentsAfterCommentIdResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_COMMENT_AFTER_COMMENTID;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

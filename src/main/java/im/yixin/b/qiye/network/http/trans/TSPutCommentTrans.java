/*
 * Posts a comment: the request object is serialized to JSON, and the reply is parsed into
 * TSPutCommentResInfo, with "comment" named as the key for the base parser.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.res.TSPutCommentResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSPutCommentTrans extends FNHttpsTrans {

    public TSPutCommentTrans(TSPutCommentReqInfo reqData) {
        // The request must be stored here, because encode builds the body only from getReqData.
        super(2000, 2035);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TSPutCommentResInfo.class,"comment");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_PUT_COMMENT;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends the FETCH_TASK_COMMENTS command. The constructor keeps a FetchTaskCommentReqInfo, encode
 * serializes it with FNHttpsParser, and decode parses the reply into FetchTaskCommentResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.FetchTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTaskCommentResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class FetchTaskCommentTrans extends FNHttpsTrans {
    public FetchTaskCommentTrans(FetchTaskCommentReqInfo reqInfo) {
        super(2000, 2140);
        // Stored so encode can read it back through getReqData, and encode adds nothing to it.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * The declared AuthException is not caught here and reaches the caller.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, FetchTaskCommentResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FETCH_TASK_COMMENTS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

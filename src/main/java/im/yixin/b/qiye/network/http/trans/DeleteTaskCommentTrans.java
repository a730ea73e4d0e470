/*
 * Requests deletion of a task comment. The DeleteTaskCommentReqInfo given to the constructor is
 * kept as request data, encode serializes it with FNHttpsParser, and decode reads the reply as
 * NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.DeleteTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class DeleteTaskCommentTrans extends FNHttpsTrans {
    public DeleteTaskCommentTrans(DeleteTaskCommentReqInfo reqInfo) {
        super(2000, 2142);
        // Encode depends on this call, since it serializes whatever getReqData returns.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.DELETE_TASK_COMMENT;
    }

    /**
     * Returns null, so no property map is built for this command.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends the GET_CHILD_BY_DEPID command. The constructor keeps a GetChildByDepIdReqInfo, encode
 * serializes it with FNHttpsParser, and decode parses the reply into GetChildByDepIdResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetChildByDepIdReqInfo;
import im.yixin.b.qiye.network.http.res.GetChildByDepIdResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetChildByDepIdTrans extends FNHttpsTrans{
    public GetChildByDepIdTrans(GetChildByDepIdReqInfo info) {
        super(2000, 2119);
        // Encode depends on this, since it serializes whatever getReqData returns.
        setReqData(info);
    }


    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * An AuthException from the parse is not caught here and reaches the caller.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, GetChildByDepIdResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_CHILD_BY_DEPID;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

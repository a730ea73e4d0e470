/*
 * Sends the SESSION_SET_TOP command. The SessionTopInfo is serialized to JSON by encode(), and
 * decode() parses the reply into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 设置会话置顶
 */
public class SetSessionTopTrans extends FNHttpsTrans {

    public SetSessionTopTrans(SessionTopInfo sessionTopInfo) {
        // The SessionTopInfo passed in becomes the request data, and encode() serializes exactly
        // that object.
        super(2000, 2082);
        setReqData(sessionTopInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObj(json, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.SESSION_SET_TOP;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

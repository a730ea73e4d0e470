/*
 * Sends the TS_DEL_MSG_ALL command and parses the reply into a NoResInfo. The constructor takes no
 * arguments and sets no request data.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSDelMsgAllTrans extends FNHttpsTrans {

    public TSDelMsgAllTrans() {
        super(2000, 2044);
    }

    @Override
    public Object encode() {
        // Serializes whatever getReqData() returns, which this class never sets itself.
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObj(json, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_DEL_MSG_ALL;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

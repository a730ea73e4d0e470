/*
 * Sends the TS_DEL_MSG command. The TSDelMsgReqInfo is serialized to JSON and the reply is parsed
 * into a NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSDelMsgReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSDelMsgTrans extends FNHttpsTrans {

    public TSDelMsgTrans(TSDelMsgReqInfo tSDelMsgReqInfo) {
        // Takes request data where TSDelMsgAllTrans takes none. The two classes also pass
        // different second numbers and report different commands.
        super(2000, 2043);
        setReqData(tSDelMsgReqInfo);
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
        return FNHttpsPolicy.CMD.TS_DEL_MSG;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

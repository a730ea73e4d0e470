/*
 * Sends the TS_COUNT command and post-processes the parsed reply. encode() serializes the
 * TSCountReqInfo to JSON, and decode() parses the reply into a TSCountResInfo. On success,
 * decode() also converts the embedded last message.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSCountReqInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.b.qiye.network.http.res.TSMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSCountTrans extends FNHttpsTrans {

    public TSCountTrans(TSCountReqInfo tSCountReqInfo) {
        super(2000, 2040);
        setReqData(tSCountReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        Object obj = buildJsonToContactObj(json, TSCountResInfo.class);

        // Only when isSuccess() holds is the result read back through getResData() and cast. A
        // null last message is skipped; otherwise build() runs before to(), and the converted
        // value is stored back via setMyLastMsg.
        if (isSuccess()) {
            TSCountResInfo tsc = (TSCountResInfo) getResData();
            TSMessageResInfo lmsg = tsc.getLastMsg();
            if (lmsg != null) {
                lmsg.build();
                tsc.setMyLastMsg(lmsg.to());
            }
        }
        // Returns the object from the parse call, not getResData().
        return obj;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_COUNT;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

/*
 * Fetches team messages and converts them for the app: decode parses the reply into
 * TSGetMsgResInfo and, on success, turns each TSMessageResInfo into a TSMessage stored on the same
 * result through setMyMsgs.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSGetMsgReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetMsgResInfo;
import im.yixin.b.qiye.network.http.res.TSMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.ArrayList;
import java.util.HashMap;

public class TSGetMsgTrans extends FNHttpsTrans {

    public TSGetMsgTrans(TSGetMsgReqInfo reqData) {
        super(2000, 2042);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        Object obj = buildJsonToContactObj(resData, TSGetMsgResInfo.class);
        // Conversion happens only when isSuccess reports true; otherwise setMyMsgs is never
        // called.
        boolean b = isSuccess();

        if (b) {
            TSGetMsgResInfo res = (TSGetMsgResInfo) this.getResData();
            ArrayList<TSMessageResInfo> msgs = res.getMsgs();
            ArrayList<TSMessage> myMsgs = new ArrayList<>();
            // A reply without msgs still gets an empty list, so on success the converted list is
            // never null.
            if (msgs != null) {
                for (TSMessageResInfo msg : msgs) {
                    // build is called before to on each message, and the converted list keeps the
                    // order of the reply.
                    msg.build();
                    myMsgs.add(msg.to());
                }
            }
            res.setMyMsgs(myMsgs);
        }
        return obj;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_MSG;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

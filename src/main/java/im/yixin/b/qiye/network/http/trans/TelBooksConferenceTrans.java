/*
 * Books a phone conference: the request object becomes JSON on encode, and the reply is parsed
 * into TelBookConferenceResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TelBookConferenceReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/*添加电话会议*/
public class TelBooksConferenceTrans extends FNHttpsTrans {

    public TelBooksConferenceTrans(TelBookConferenceReqInfo reqData) {
        super(2000, 2056);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        // Only this transaction in the set calls buildJsonToContactObjNoCheck; the others call
        // buildJsonToContactObj, so switching parsers here changes booking replies alone.
        return buildJsonToContactObjNoCheck(resData, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_BOOK;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

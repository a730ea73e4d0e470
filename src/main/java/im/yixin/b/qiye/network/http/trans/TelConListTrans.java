/*
 * Returns the conference list: with no request set, encode serializes whatever the base holds, and
 * decode parses the reply into TelConListResInfo under the "conferences" key.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.TelConListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/*返回会议列表*/
public class TelConListTrans extends FNHttpsTrans {

    /**
     * Takes no arguments and calls no setReqData, unlike the booking and detail transactions.
     */
    public TelConListTrans() {
        super(2000, 2055);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TelConListResInfo.class,"conferences");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TEL_CONFERENCE_LIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

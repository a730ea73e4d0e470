/*
 * Fetches the topic list, parsing the reply into TSGetTopicListResInfo with "topics" named as the
 * key for the base parser.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.TSGetTopicListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TSGetTopicListTrans extends FNHttpsTrans {

    /**
     * Takes no request and sets none, so encode serializes whatever getReqData holds in the base
     * class.
     */
    public TSGetTopicListTrans() {
        super(2000, 2046);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        return buildJsonToContactObj(resData, TSGetTopicListResInfo.class,"topics");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_TOPICLIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

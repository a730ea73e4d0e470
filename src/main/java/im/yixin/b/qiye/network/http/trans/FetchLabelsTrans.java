/*
 * Queries item labels. A FetchLabelsReqInfo set in the constructor is serialized by encode with
 * FNHttpsParser, decode maps the response onto FetchLabelsResInfo, and getCmd ties the request to
 * FNHttpsPolicy.CMD.FETCH_LABELS.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.FetchLabelsReqInfo;
import im.yixin.b.qiye.network.http.res.FetchLabelsResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * item 标签查询接口
 */
public class FetchLabelsTrans extends FNHttpsTrans{
    public FetchLabelsTrans(FetchLabelsReqInfo info) {
        super(2000, 2134);
        // The stored request is what encode later serializes, unchanged.
        setReqData(info);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * An AuthException from the inherited buildJsonToContactObj call propagates to the caller.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, FetchLabelsResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FETCH_LABELS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

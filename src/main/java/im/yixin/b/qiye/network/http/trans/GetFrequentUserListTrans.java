/*
 * Loads the frequent-contact list. The stored GetFrequentUserListReqInfo is encoded to JSON, and
 * the reply is decoded into a BaseResult typed on GetFrequentUserListResInfo. getCmd ties the
 * transaction to the GET_FREQUENT_USER_LIST command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetFrequentUserListReqInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetFrequentUserListTrans extends FNHttpsTrans {

    public GetFrequentUserListTrans(final GetFrequentUserListReqInfo reqInfo) {
        super(2000, 2074);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Unlike the single-object decoders, this call also passes the key name "items". The typed
        // BaseResult is returned with no further handling.
        BaseResult<GetFrequentUserListResInfo> baseResult= buildJsonToContactObj(json,GetFrequentUserListResInfo.class,"items");

        return baseResult;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_FREQUENT_USER_LIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

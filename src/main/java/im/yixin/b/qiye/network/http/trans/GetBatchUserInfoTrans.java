/*
 * Requests user info in batch under GET_BATCH_USERINFO. The constructor stores a
 * GetBatchUserInfoReqInfo, encode serializes it with FNHttpsParser, and decode parses the response
 * into GetBetchUserInfoListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetBatchUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.GetBetchUserInfoListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 批量获取用户信息
 */
public class GetBatchUserInfoTrans extends FNHttpsTrans {

    public GetBatchUserInfoTrans(GetBatchUserInfoReqInfo info) {
        super(2000, 2081);
        // Encode serializes this object unchanged through getReqData.
        setReqData(info);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Hands the extra argument "contacts" to the inherited parser together with the result class.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, GetBetchUserInfoListResInfo.class, "contacts");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_BATCH_USERINFO;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

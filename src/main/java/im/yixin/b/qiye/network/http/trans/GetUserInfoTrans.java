/*
 * Fetches one user's information and adds a static check on a finished request. encode serializes
 * the stored GetUserInfoReqInfo, decode parses GetUserInfoResInfo, and isGetMyInfoSuccess inspects
 * the transaction carried by a Remote.
 */
package im.yixin.b.qiye.network.http.trans;

import android.text.TextUtils;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetUserInfoTrans extends FNHttpsTrans {

    public GetUserInfoTrans(final GetUserInfoReqInfo reqInfo) {
        super(2000, 2009);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        return buildJsonToContactObj(json,GetUserInfoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_USERINFO;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    /**
     * Returns true only when the request's uid equals the session account and the transaction
     * reports success. The Remote must carry a GetUserInfoTrans, or the cast throws
     * ClassCastException.
     */
    public static final boolean isGetMyInfoSuccess(Remote r) {
        GetUserInfoTrans trans = (GetUserInfoTrans) r.getObject();
        // TextUtils.equals treats two nulls as equal. A null uid together with a null session
        // account therefore counts as a request for the caller's own info.
        boolean requestMyInfo = TextUtils.equals(((GetUserInfoReqInfo) trans.getReqData()).getUid(), UserSession.getAccount());
        return requestMyInfo && trans.isSuccess();
    }

}

/*
 * Fetches collected stickers. Encode serializes the stored GetCollectStickersReq and then stamps
 * it with the current time, and decode parses the reply into StickersResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetCollectStickersReq;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetCollectStickersTrans extends FNHttpsTrans {

    public GetCollectStickersTrans(GetCollectStickersReq req) {
        super(2000, 2080);
        setReqData(req);
    }

    @Override
    public Object encode() {
        // The cast holds because the constructor stores a GetCollectStickersReq.
        GetCollectStickersReq req = (GetCollectStickersReq) getReqData();
        // The request is serialized before the timetag update below, so this payload carries the
        // earlier value. Encoding the same object again would send the time stamped by this call.
        String json = FNHttpsParser.buildObjToJson(getReqData());

        // 序列化之后更新时间戳
        req.setTimetag(System.currentTimeMillis());
        return json;
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, StickersResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.FETCH_COLLECT_STICKERS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends a delete-favorites command. The constructor stores the DeleteFavorReqInfo, encode
 * serializes it through FNHttpsParser, and decode turns the response text into a
 * FavorDeleteResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.DeleteFavorReqInfo;
import im.yixin.b.qiye.network.http.res.FavorDeleteResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 删除收藏项
 */
public class DeleteFavorTrans extends FNHttpsTrans {
    public DeleteFavorTrans(DeleteFavorReqInfo info) {
        super(2000, 2087);
        // This must run before encode, which reads the stored request back through getReqData.
        setReqData(info);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, FavorDeleteResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.DELETE_FAVORS;
    }

    /**
     * Returns null instead of a property map.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends a delete-labels command built from a DeleteLabelReqInfo. Encode serializes the stored
 * request with FNHttpsParser, and decode maps the reply onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.DeleteLabelReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class DeleteLabelsTrans extends FNHttpsTrans{
    public DeleteLabelsTrans(DeleteLabelReqInfo info) {
        super(2000, 2136);
        // Stored here so encode can serialize it later through getReqData.
        setReqData(info);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * The declared AuthException is not caught here and passes straight through to the caller.
     */
    @Override
    public Object decode(String resp) throws AuthException {
        return buildJsonToContactObj(resp, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.DELETE_LABELS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

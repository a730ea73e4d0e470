/*
 * Fetches upgrade information. encode serializes the stored GetUpgradeReqInfo to JSON, and decode
 * turns the reply into GetUpgradeResInfo under the GET_UPGRADE_INFO command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetUpgradeTrans extends FNHttpsTrans {

    public GetUpgradeTrans(final GetUpgradeReqInfo reqInfo) {
        // Storing the request here is what encode later reads. The integers are forwarded as they
        // are.
        super(2000, 2016);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Goes through buildJsonToContactObjNoCheck, the same variant as GetTicketTrans, instead
        // of buildJsonToContactObj.
        return buildJsonToContactObjNoCheck(json, GetUpgradeResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_UPGRADE_INFO;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Sends command CLOUD_DISK_GET_ORG: a GetOrgReqInfo is encoded with FNHttpsParser.buildObjToJson
 * and the reply becomes a GetOrgResInfo, the only call in this group that decodes to that type.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetOrgReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetOrgResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class GetOrgTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2115 to the base class and stores reqInfo for encode.
     */
    public GetOrgTrans(GetOrgReqInfo reqInfo) {
        super(2000, 2115);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Uses a null last argument; an AuthException from the parser is left to the caller.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, GetOrgResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_GET_ORG;
    }

    /**
     * Returns null; no property map is built for this call.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

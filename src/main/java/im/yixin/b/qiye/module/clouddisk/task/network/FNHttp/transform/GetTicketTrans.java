/*
 * Sends command CLOUD_DISK_TICKET: a GetTicketReqInfo is encoded with FNHttpsParser.buildObjToJson
 * and the reply is parsed into a GetTicketResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetTicketReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class GetTicketTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2109 to the base class and stores reqInfo for encode.
     */
    public GetTicketTrans(GetTicketReqInfo reqInfo) {
        super(2000, 2109);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Uses ResponseParser.buildFNJsonToObj, not the buildJsonToObj that every other transaction in
     * this group calls, though with the same four arguments in the same order.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildFNJsonToObj(this, response, GetTicketResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_TICKET;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

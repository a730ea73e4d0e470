/*
 * Sends command CLOUD_DISK_QUERY_UPLOAD_FILE for one upload, identified by the groupId and
 * transmitId of a GetUploadedFileRangeReqInfo; the body comes from FNHttpsParser.buildObjToJson
 * and the reply is parsed into a GetUploadedFileRangeResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetUploadedFileRangeReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetUploadedFileRangeResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class GetUploadedFileRangeTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2111 to the base class and stores reqInfo for encode.
     */
    public GetUploadedFileRangeTrans(GetUploadedFileRangeReqInfo reqInfo) {
        super(2000, 2111);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Parses with a null last argument; an AuthException is left for the caller to handle.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, GetUploadedFileRangeResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_QUERY_UPLOAD_FILE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

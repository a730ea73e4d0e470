/*
 * Sends command CLOUD_DISK_START_UPLOAD_FILE: the StartUploadFileReqInfo given at construction
 * becomes the body through FNHttpsParser.buildObjToJson, and the reply is parsed into a
 * StartUploadFileResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.StartUploadFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.StartUploadFileResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class StartUploadFileTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2110 to the base class, then stores reqInfo so that encode can read it
     * through getReqData.
     */
    public StartUploadFileTrans(StartUploadFileReqInfo reqInfo) {
        super(2000, 2110);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes a null last argument to ResponseParser.buildJsonToObj; an AuthException from it is
     * not caught here.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, StartUploadFileResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_START_UPLOAD_FILE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

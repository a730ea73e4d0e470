/*
 * Sends command CLOUD_DISK_CREATE_FILE: the stored CreateFileMetaReqInfo becomes the body via
 * FNHttpsParser.buildObjToJson, and the reply is parsed into a FileMetaResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class CreateFileMetaTrans extends CloudDiskHttpsTrans {

    /**
     * Hands 2000 and 2098 to the base class, then stores reqInfo, which encode later reads back
     * through getReqData.
     */
    public CreateFileMetaTrans(CreateFileMetaReqInfo reqInfo) {
        super(2000, 2098);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes a null last argument, unlike ListRootsTrans and SyncFileTrans, which pass "fileList";
     * an AuthException thrown here reaches the caller.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, FileMetaResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_CREATE_FILE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

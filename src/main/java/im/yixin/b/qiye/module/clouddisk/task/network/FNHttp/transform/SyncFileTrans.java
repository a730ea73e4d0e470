/*
 * Sends command CLOUD_DISK_SYNC_FILE: a SyncFileReqInfo is encoded with
 * FNHttpsParser.buildObjToJson and the reply is decoded into a SyncFileResInfo holding only a
 * TeamFileMeta list, without the truncated flag or cursor fields of SyncFileByPageResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.SyncFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class SyncFileTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2104 to the base class and stores reqInfo for encode.
     */
    public SyncFileTrans(SyncFileReqInfo reqInfo) {
        super(2000, 2104);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes "fileList" as the last argument, as ListRootsTrans does.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, SyncFileResInfo.class, "fileList");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_SYNC_FILE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

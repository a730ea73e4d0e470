/*
 * Sends command CLOUD_DISK_SYNC_FILE_BY_PAGE to fetch one page of files: the cursor and limit in
 * SyncFileByPageReqInfo are encoded with FNHttpsParser.buildObjToJson, and the reply becomes a
 * SyncFileByPageResInfo whose truncated flag and last-file fields mark where the page ended.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.SyncFileByPageReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileByPageResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class SyncFileByPageTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2114 to the base class and stores reqInfo for encode.
     */
    public SyncFileByPageTrans(SyncFileByPageReqInfo reqInfo) {
        super(2000, 2114);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes a null last argument, unlike SyncFileTrans, which passes "fileList".
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, SyncFileByPageResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_SYNC_FILE_BY_PAGE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

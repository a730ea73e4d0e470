/*
 * Sends command CLOUD_DISK_LIST_ROOTS: a ListRootsReqInfo is encoded with
 * FNHttpsParser.buildObjToJson and the reply is decoded into a SyncFileResInfo, the same result
 * type SyncFileTrans uses.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.ListRootsReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class ListRootsTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2106 to the base class and stores reqInfo for encode.
     */
    public ListRootsTrans(ListRootsReqInfo reqInfo) {
        super(2000, 2106);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes "fileList", the name of the single field SyncFileResInfo holds, where the file-meta
     * calls pass null.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, SyncFileResInfo.class, "fileList");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_LIST_ROOTS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

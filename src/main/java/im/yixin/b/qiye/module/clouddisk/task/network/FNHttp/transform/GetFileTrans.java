/*
 * Sends command CLOUD_DISK_GET_FILE: the GetFileReqInfo given at construction is built into the
 * body by FNHttpsParser.buildObjToJson, and the reply is parsed into a FileMetaResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.CloudDiskHttpsTrans;

import java.util.HashMap;

public class GetFileTrans extends CloudDiskHttpsTrans {

    /**
     * Passes 2000 and 2101 to the base class, then keeps reqInfo for encode.
     */
    public GetFileTrans(GetFileReqInfo reqInfo) {
        super(2000, 2101);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Gives ResponseParser this transaction, the raw text, the target class and null; a thrown
     * AuthException is not caught.
     */
    @Override
    public Object decode(String response) throws AuthException {
        return ResponseParser.buildJsonToObj(this, response, FileMetaResInfo.class, null);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_GET_FILE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

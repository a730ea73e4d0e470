/*
 * Request payload for GetUploadedFileRangeTrans: a groupId and transmitId pair, plus the inherited
 * keyfrom, handed to FNHttpsParser.buildObjToJson when that call is encoded.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

public class GetUploadedFileRangeReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 9221275935520250239L;

    /**
     * Set by the caller; stays null unless setGroupId is called.
     */
    private String groupId;
    /**
     * 文件上传任务标识
     */
    private String transmitId;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }
}

/*
 * Holds one remark update: a guid, the remark String and a long updateTime, the same three fields
 * as GetRemarkResInfo.RemarkItem, though this class is not Comparable.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class SetRemarkResInfo implements Serializable {

    private String guid;
    private String remark;
    private long updateTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
